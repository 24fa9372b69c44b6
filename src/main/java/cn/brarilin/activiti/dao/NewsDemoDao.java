/*
 * Extends BaseDao with news queries. They filter by a NewsDemo example, a date type, id arrays,
 * states or a recommend state. It also declares writes for read counts and state changes.
 */
package cn.brarilin.activiti.dao;

import cn.brarilin.activiti.entity.NewsDemo;
import cn.brarilin.activiti.param.NewParam;
import cn.brarilin.system.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 新闻示例；由 NewsDemoDaoImpl 实现
 */
public interface NewsDemoDao extends BaseDao {

    public List<Map> getNewsList(NewsDemo news, String dateType);

    public List<Map> getNewsListByIds(NewsDemo news, String dateType, String[] ids);

    public List<Map> getApproveNewsListByIds(NewsDemo news, String dateType, String[] ids, String[] states);

    public List<Map> getNewsList(NewsDemo news, String dateType, String[] ids, String queryType);

    /**
     * Takes its arguments as a raw map and returns an int.
     */
    public int updateNewsReadCount(Map map);

    public List<Map> queryNewsIdsByCreater(String creater);

    public void changeNewsState(String state, String id);

    /**
     * A yes/no check for a single news id.
     */
    public boolean isRecommend(String id);

    public List<Map> getRecommendNewList(String[] ids, String recommendstate, NewsDemo news, String dateType);

    /**
     * Returns a raw List rather than List<Map>, and takes its filters as a NewParam.
     */
    public List queryListByCondition(NewParam newParam);

}
