package cn.brarilin.activiti.dao;

import cn.brarilin.activiti.entity.NewsDemo;
import cn.brarilin.activiti.param.NewParam;
import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 新闻示例；由 NewsDemoDaoImpl 实现
 */
public interface NewsDemoDao extends BaseDao {

    /**
     * 按ID取新闻，没有时返回null
     */
    default NewsDemo get(String id) {
        DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
        dbHelper.addCondition(Expression.eq("ID", id));
        List list = dbHelper.queryObj();
        return list.isEmpty() ? null : (NewsDemo) list.get(0);
    }

    public List<Map> getNewsList(NewsDemo news, String dateType);

    public List<Map> getNewsListByIds(NewsDemo news, String dateType, String[] ids);

    public List<Map> getApproveNewsListByIds(NewsDemo news, String dateType, String[] ids, String[] states);

    public List<Map> getNewsList(NewsDemo news, String dateType, String[] ids, String queryType);

    public int updateNewsReadCount(Map map);

    public List<Map> queryNewsIdsByCreater(String creater);

    public void changeNewsState(String state, String id);

    public boolean isRecommend(String id);

    public List<Map> getRecommendNewList(String[] ids, String recommendstate, NewsDemo news, String dateType);

    public List queryListByCondition(NewParam newParam);

}
