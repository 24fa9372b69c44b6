/*
 * Extends BaseDao with list queries that take a NewsDemo alongside user ids, id arrays, type
 * arrays and a time string, plus a count update, a state change and a query driven by NewParam.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.activiti.param.NewParam;
import cn.brarilin.system.dao.BaseDao;
import cn.brarilin.workflow.activimpl.entity.NewsDemo;

import java.util.List;
import java.util.Map;

public interface WorkNewsDemoDao extends BaseDao {
    /**
     * @param user_id
     *            用户id
     * @param otherNewsIds
     *            其他人的新闻Id
     */
    public List<Map> getNewsListByIds(NewsDemo newsDemo, String user_id, String[] otherNewsIds);

    /**
     * Same leading arguments as getNewsListByIds, plus an extra eds array at the end.
     */
    public List<Map> getApproveNewsListByIds(NewsDemo newsDemo, String user_id, String[] otherNewsIds, String[] eds);

    public boolean isRecommend(String newsID);

    public List<Map> getRecommendNewList(String[] author, String cutime, NewsDemo newsDemo, String news_key);

    public List<Map> getNewsList(NewsDemo newsDemo, String cutime);

    /**
     * This overload adds a newsType array and a logicTransfer string to the two-argument form.
     */
    public List<Map> getNewsList(NewsDemo newsDemo, String cutime, String[] newsType, String logicTransfer);

    /**
     * 更新新闻的阅读次数.
     */
    public int updateNewsReadCount(Map newsMap);

    /**
     * 查询创建者创建的新闻.
     */
    public List<Map> queryNewsIdsByCreater(String creater);

    /**
     * 更改ID为newsID的新闻审核状态为state.
     */
    public void changeNewsState(String newsID, String state);

    /**
     * Returns a raw List, so its element type is not fixed by this signature.
     */
    public List queryListByCondition(NewParam param);
}
