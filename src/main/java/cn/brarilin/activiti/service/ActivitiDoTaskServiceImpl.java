package cn.brarilin.activiti.service;

import cn.brarilin.activiti.dao.ActivitiDoTaskDao;
import cn.brarilin.workflow.activimpl.param.TaskParam;
import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.activiti.util.ActivitiUtils;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.activitiNotice.service.SystemNoticeService;
import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.ServletUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.activiti.engine.runtime.ProcessInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivitiDoTaskServiceImpl implements ActivitiDoTaskService {
	@Autowired
	private ActivitiDoTaskDao activitiDoTaskDao;
	@Autowired
	private ActivitiActionService activitiActionService;
	@Autowired
	private SystemNoticeService systemNoticeService;

	@Override
	public List<TaskParam> waitingTask(String workKey, String userId, String description) {
		return ActivitiUtils.changeToTask(activitiDoTaskDao.queryWaitingTask(workKey, userId, description));
	}

	@Override
	public List<TaskParam> joinTask(String workKey, String userId, String description) {
		return ActivitiUtils.changeToTask(activitiDoTaskDao.queryJoinTask(workKey, userId, description));
	}

	@Override
	public List<TaskParam> joinTask(String userId) {
		return ActivitiUtils.changeToTask(activitiDoTaskDao.queryJoinTask(userId));
	}

	/**
	 * Collects the business key of each waiting task in query order, with an empty description
	 * filter; duplicates are kept.
	 */
	@Override
	public List<String> getBusinessKeyByWaitingTasks(String workKey, String userId) {
		List<TaskParam> tasks = this.waitingTask(workKey, userId, "");
		List idlist = new ArrayList();
		for (TaskParam task : tasks) {
			idlist.add(task.getBusinessKey());
		}
		return idlist;
	}

	@Override
	public List<String> getBusinessKeyByWaitingTasks(String[] workKey, String userId) {
		List<TaskParam> tasks = this.waitingTask(workKey, userId);
		List idlist = new ArrayList();
		for (TaskParam task : tasks) {
			ProcessInstance instance = activitiActionService.findProcessInstanceById(task.getProcessInstanceId());
			if (StringUtil.isNotEmpty(instance.getBusinessKey())) {
				idlist.add(instance.getBusinessKey());
			}
		}
		return idlist;
	}

	/**
	 * Pairs each waiting task's business key with the map from replaceParamMap, so formKey holds
	 * URL and Param entries rather than the raw form key.
	 */
	@Override
	public List<Map> getBusinessKeyAndFormKeyByWaitingTasks(String workKey, String userId) {
		List<TaskParam> tasks = this.waitingTask(workKey, userId, "");
		List listmap = new ArrayList();
		Map map = null;
		for (TaskParam task : tasks) {
			map = new HashMap();
			map.put("businessKey", task.getBusinessKey());
			Map urlmap = new HashMap();
			urlmap.put("URL", task.getFormKey());
			map.put("formKey", this.replaceParamMap(task.getFormKey(), task.getId()));
			listmap.add(map);
		}
		return listmap;
	}

	/**
	 * 替换formKey参数
	 * 
	 * @param formKey
	 * @param taskId       : 用来取出当前流程中的变量值
	 */
	private Map replaceParamMap(String formKey, String taskId) {
		// When formKey is empty, the map is returned without URL or Param.
		Map urlmap = new HashMap();
		if (StringUtil.isNotEmpty(formKey)) {

			int index = formKey.indexOf("(");
			// The key is split into URL and parameters only when a '(' appears after the first
			// character; otherwise the whole key is the URL and Param is "{}".
			if (index > 0) {
				Map variables = activitiActionService.getTaskVariable(taskId);
				urlmap.put("URL", formKey.substring(0, index));
				String param = formKey.substring(index);
				param = param.replace("(", "").replace(")", "");
				// Example: "app.activiti.newsEdit({ID:'#businessKey#'})" gives URL
				// "app.activiti.newsEdit", and the stripped text "{ID:'#businessKey#'}" splits on
				// '#' into "{ID:'", "businessKey", "'}". With businessKey = "42", Param becomes
				// "{ID:'42'}".
				String[] temp = param.split("#");
				for (int i = 0; i < temp.length; i++) {
					// A piece with no matching variable is left alone, so an unknown #name# stays
					// in Param as written; a variable value that is not a String fails the cast.
					if (variables.get(temp[i]) != null) {
						param = param.replace("#" + temp[i] + "#", (String) variables.get(temp[i]));
					}
				}
				urlmap.put("Param", param);
			} else {
				urlmap.put("URL", formKey);
				urlmap.put("Param", "{}");
			}

		}
		return urlmap;
	}

	@Override
	public List<String> getBusinessKeyByJoinTasks(String workKey, String userId) {
		List<TaskParam> tasks = this.joinTask(workKey, userId, "");
		List idlist = new ArrayList();
		for (TaskParam task : tasks) {
			idlist.add(task.getBusinessKey());
		}
		return idlist;
	}

	/**
	 * Join-task counterpart; unlike the waiting-task array variant, it takes the key straight from
	 * the converted task.
	 */
	@Override
	public List<String> getBusinessKeyByJoinTasks(String[] workKey, String userId) {
		List<TaskParam> tasks = this.joinTask(workKey, userId);
		List idlist = new ArrayList();
		for (TaskParam task : tasks) {
			idlist.add(task.getBusinessKey());
		}
		return idlist;
	}

	@Override
	public List<Map> getCurrentUserTodoInfos() throws BaseRuningTimeException {
		// The session user's id scopes all three queries below.
		String userId = ServletUtil.getSessionCurrentUser().getID();

		List retlist = new ArrayList();

		List startlist = new ArrayList();
		List waitlist = new ArrayList();
		Map map = new HashMap();
		List<Map> myTasks = activitiDoTaskDao.queryMyStartTask(userId);
		if (myTasks.size() > 0) {
			Map workMap = new HashMap();
			for (Map myTask : myTasks) {
				String workKey = (String) myTask.get("WORKKEY");
				String descript = (String) myTask.get("DESCRIPTION");
				// The first and last characters of DESCRIPTION are dropped before JSON parsing, so
				// the stored text must carry one wrapping character at each end; an empty
				// description gives an empty map.
				Map descriptJosn = StringUtil.isEmpty(descript) ? new HashMap()
						: JsonUtil.getMapByJsonString(descript.substring(1, descript.length() - 1));
				WorkFlowQuickMenuParam param = CacheActiviti.getWorkFlowQuickMenu(workKey);
				// Work keys with no cached quick-menu entry are not shown.
				if (param == null) {
					continue;
				}
				String url = (String) param.getApply().get("url");
				// "#name#" in the apply url is filled from the description JSON, e.g.
				// "edit?id=#ID#" with {"ID":"7"} becomes "edit?id=7". The pattern and the value
				// are both taken literally.
				if (url.contains("#")) {
					String[] splitStr = url.split("#");
					for (String str : splitStr) {
						if (descriptJosn.get(str) != null)
							url = url.replace("#" + str + "#", (String) descriptJosn.get(str));
					}
				}

				// The menu entry's own work key replaces the row's key, so rows that resolve to
				// the same entry share one PROCESS_ID.
				if (param != null && !param.getWorkKey().equals(workKey)) {
					workKey = param.getWorkKey();
				}
				// Entries are grouped by work key plus expanded url, so one process with different
				// description values yields separate entries. AMOUNT is kept as a string and
				// incremented by parsing: "1" becomes "2" on the second match.
				if (workMap.containsKey(workKey + "@@" + url)) {
					map = (Map) workMap.get(workKey + "@@" + url);
					map.put("AMOUNT", Integer
							.parseInt(((String) ((Map) workMap.get(workKey + "@@" + url)).get("AMOUNT"))) + 1 + "");
					workMap.put(workKey + "@@" + url, map);
				} else {
					map = new HashMap();
					map.put("PROCESS_ID", workKey);
					map.put("TODO_NAME", param.getApply().get("name"));
					map.put("URL", url);
					map.put("AMOUNT", "1");
					workMap.put(workKey + "@@" + url, map);
				}
			}
			// The order of started entries follows HashMap iteration and is not fixed.
			Iterator it = workMap.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				Map valueMap = (Map) workMap.get(key);
				startlist.add(valueMap);
			}
		}
		// Waiting tasks arrive already counted per work key in TOTAL. Keys without a menu entry
		// are skipped, and the URL comes from the entry's auth page route.
		List<Map> waitingTask = activitiDoTaskDao.queryWaitingTask(userId);
		if (waitingTask.size() > 0) {
			for (Map wtmap : waitingTask) {
				String workKey = (String) wtmap.get("WORKKEY");
				String total = (String) wtmap.get("TOTAL");
				WorkFlowQuickMenuParam param = CacheActiviti.getWorkFlowQuickMenu(workKey);
				if (param != null) {
					map = new HashMap();
					map.put("PROCESS_ID", workKey);
					map.put("TODO_NAME", param.getName());
					map.put("URL", param.returnAuthPageRoute());
					map.put("AMOUNT", total);
					waitlist.add(map);
				}

			}
		}
		List<Map> noticeTask = systemNoticeService.queryNoticeCountByUserId(userId);
		List noticelist = new ArrayList();
		if (noticeTask.size() > 0) {
			for (Map ntmap : noticeTask) {
				map = new HashMap();
				String type = (String) ntmap.get("TYPE");
				String name = (String) ntmap.get("NAME");
				String url = (String) ntmap.get("URL");
				String total = (String) ntmap.get("TOTAL");

				map.put("PROCESS_ID", type);
				map.put("TODO_NAME", name);
				map.put("URL", url);
				map.put("AMOUNT", total);
				noticelist.add(map);
			}
		}

		// The result lists started entries, then waiting tasks, then notices; entries in different
		// groups with the same PROCESS_ID are not merged.
		retlist.addAll(startlist);
		retlist.addAll(waitlist);
		retlist.addAll(noticelist);

		return retlist;
	}

	private void mergeMap(List<Map> tasks, List<Map> tempMap) {
		for (Map temp : tempMap) {
			String parent = (String) temp.get("PROCESS_ID");
			for (Map task : tasks) {
				String workKey = (String) task.get("PROCESS_ID");
				if (workKey.equals(parent)) {
					Integer tempTotal = Integer.parseInt((String) temp.get("AMOUNT"));
					Integer taskTotal = Integer.parseInt((String) task.get("AMOUNT"));
					task.put("AMOUNT", tempTotal + taskTotal);
					break;
				}
			}
		}
	}

	@Override
	public List<Map> getBusinessKeyAndFormKeyByWaitingTasks(String[] workKey, String userId) {
		List<TaskParam> tasks = this.waitingTask(workKey, userId);
		List listmap = new ArrayList();
		Map map = null;
		for (TaskParam task : tasks) {
			map = new HashMap();
			map.put("businessKey", task.getBusinessKey());
			Map urlmap = new HashMap();
			urlmap.put("URL", task.getFormKey());
			map.put("formKey", this.replaceParamMap(task.getFormKey(), task.getId()));
			listmap.add(map);
		}
		return listmap;
	}

	@Override
	public List<TaskParam> waitingTask(String[] workKey, String userId) {
		return ActivitiUtils.changeToTask(activitiDoTaskDao.queryWaitingTaskByWorkKeys(workKey, userId));
	}

	@Override
	public List<TaskParam> joinTask(String[] workKey, String userId) {
		return ActivitiUtils.changeToTask(activitiDoTaskDao.queryJoinTaskByWorkKeys(workKey, userId));
	}

	@Override
	public List<Map> getCurrentUser(String[] businessKeys) {
		List userList = activitiDoTaskDao.findCurrentUsers(businessKeys);
		return userList;
	}

	@Override
	public List<TaskParam> findTask(String workKey, String businessKey) {
		return ActivitiUtils.changeToTask(activitiDoTaskDao.findTask(workKey, businessKey));
	}

	/**
	 * The filtered queries pass every criterion to the DAO and only convert the rows to TaskParam.
	 */
	@Override
	public List<TaskParam> queryWaitingTask(String workKey, String userId, String description, Date beginTime,
			Date endTime, String applyUser, String corpOrgId) {
		return ActivitiUtils.changeToTask(activitiDoTaskDao.queryWaitingTask(workKey, userId, description, beginTime, endTime,
				applyUser, corpOrgId));
	}

	@Override
	public List<TaskParam> queryWaitingTaskByBatchOption(String workKey, String userId, String description, Date beginTime,
			Date endTime, String applyUser, String corpOrgId) {
		return ActivitiUtils.changeToTask(activitiDoTaskDao.queryWaitingTaskByBatchOption(workKey, userId, description,
				beginTime, endTime, applyUser, corpOrgId));
	}

	@Override
	public List<TaskParam> queryJoinTask(String workKey, String userId, String description, Date beginTime, Date endTime,
			String applyUser, String action, String corpOrgId) {
		return ActivitiUtils.changeToTask(activitiDoTaskDao.queryJoinTask(workKey, userId, description, beginTime, endTime,
				applyUser, action, corpOrgId));
	}

	/**
	 * 查询超期代办
	 */
	@Override
	public List<Map> queryOutTimeTodoTask() {
		List listmap = activitiDoTaskDao.queryOutTimeTodoTask();
		return listmap;
	}

	@Override
	public List<Map> getAuthListGroup() {
		return activitiDoTaskDao.getAuthListGroup();
	}

	@Override
	public List<Map> getEndAuthListGroup() {
		return activitiDoTaskDao.getEndAuthListGroup();
	}

}
