package cn.brarilin.activiti.service;

import cn.brarilin.activiti.entity.NewsDemo;
import cn.brarilin.activiti.param.NewParam;
import cn.brarilin.system.web.Result;

import java.util.List;
import java.util.Map;

/**
 * <p>
 *   服务类
 * </p>
 *
 */
public interface NewsDemoService {

	/**
	 * Saves a new item and links the comma-separated attachment ids to its ID.
	 */
	Result save(NewsDemo news,String appendixIdStr);

	Result getNewsById(String id);

	Result getNewsList(NewsDemo news, String dateType, String queryType);

	/**
	 * 根据发布id，当前用户id，查询info对象，并返回它是否被当前用户推送过的标识
	 * @param newsId
	 * @param userId
	 * @return
	 */
	Result getNewsInfoById(String newsId, String userId);

	/**
	 * 更新点赞标识
	 * @param newsId
	 * @param userId
	 * @param isLike
	 * @return
	 */
	Result updateNewsIsLike(String newsId, String userId, String isLike);

	Result editNews(NewsDemo news,String appendixIdStr);

	Result setTop(NewsDemo news);

	/**
	 * approveType "AGREE" sets state PPUB; any other value sets INV.
	 */
	Result newsVerify(NewsDemo news, String verifyIdea, String approveType, String userId, String appendixIdStr);

	/**
	 * The state is written exactly as given, together with a new update time.
	 */
	Result newsIssue(NewsDemo news, String state,String appendixIdStr);


	Result queryUserByCorpOrgId(String corpOrgId);

	/**
	 * @Description: 查询稿件推荐列表
	 * @Param: [recommendstate, news, dateType]
	 */
	Result queryRecommendList(String recommendstate, NewsDemo news, String dateType);

	/**
	 * @Description: 稿件推荐
	 * @Param: [news, userId, recommendNote]
	 */
	Result newsRecommend(NewsDemo news, String userId, String recommendNote);

	/**
	 * 修改状态，通过审批后状态-修改稿件
	 * @param state
	 * @param id
	 */
	void changeNewsState(String state, String id);

	List queryOrgListByCondition(NewParam param);
	List queryMyListByCondition(NewParam param);

	/**
	 * 拒绝
	 */
	void refuseNewsAppr(String id);

	/**
	 * 撤销
	 */
	void revokeNewsAppr(String id);

	/**
	 * 打回
	 */
	void backNewsAppr(String id);

	/**
	 * 审核
	 */
	void approveNewsAppr(String id);

	/**
	 * Edits when vo has an ID and saves otherwise, then starts the NEW_APPR_DEMO flow for that ID.
	 */
	void saveOrUpdate (NewsDemo vo, String fileIds);

	/**
	 *  查询暂存和未通过审核
	 */
	List<Map> queryTempAndInvNews(NewParam param);
	/**
	 *  查询审核中
	 */
	List<Map> queryApprNews(NewParam param);
	/**
	 *  查询待发布
	 */
	List<Map> queryPpubNews(NewParam param);
	/**
	 *  查询已发布
	 */
	List<Map> queryPubNews(NewParam param);







}
