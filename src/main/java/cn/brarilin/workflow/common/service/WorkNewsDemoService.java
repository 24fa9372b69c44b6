/*
 * Declares the NewsDemo operations. Saving, editing, listing, liking, pinning, verifying, issuing
 * and recommending return a Result wrapper. State changes and the four approval methods keyed by
 * modelKey return nothing. The NewParam queries return raw lists or lists of maps.
 */
package cn.brarilin.workflow.common.service;

import cn.brarilin.activiti.param.NewParam;
import cn.brarilin.system.web.Result;
import cn.brarilin.workflow.activimpl.entity.NewsDemo;

import java.util.List;
import java.util.Map;

public interface WorkNewsDemoService {
	Result save(NewsDemo entity, String userId);

	Result getNewsById(String newsId);

	Result getNewsList(NewsDemo entity, String userId, String corpId);

	Result getNewsInfoById(String newsId, String userId);

	Result updateNewsIsLike(String newsId, String userId, String isLike);

	Result editNews(NewsDemo NewsDemo, String userId);

	Result setTop(NewsDemo NewsDemo);

	/**
	 * Takes taskId, variable and result strings besides the entity and user, which ties this call
	 * to one workflow task.
	 */
	Result newsVerify(NewsDemo NewsDemo, String userId, String taskId, String variable, String result);

	Result newsIssue(NewsDemo NewsDemo, String userId, String userUrl);

	Result queryUserByCorpOrgId(String corpOrgId);

	Result queryRecommendList(String newsId, NewsDemo NewsDemo, String userId);

	Result newsRecommend(NewsDemo NewsDemo, String userId, String businessKey);

	void changeNewsState(String demoId, String status);

	List queryOrgListByCondition(NewParam newParam);

	List queryMyListByCondition(NewParam newParam);

	/**
	 * These four take only a modelKey and return void, so any outcome shows up only as side
	 * effects or exceptions.
	 */
	void refuseNewsAppr(String modelKey);

	void revokeNewsAppr(String modelKey);

	void backNewsAppr(String modelKey);

	void approveNewsAppr(String modelKey);

	void saveOrUpdate(NewsDemo news, String userCode);

	List<Map> queryTempAndInvNews(NewParam s);

	List<Map> queryApprNews(NewParam s);

	List<Map> queryPpubNews(NewParam s);

	List<Map> queryPubNews(NewParam s);
}
