/*
 * Serves the task delegation actions: each method reads the current user from the session, calls
 * TaskEntrustService, and writes a Result straight to the response through renderToOutput. The two
 * list actions return delegations where the caller is the source or the handler. The list of
 * delegations the caller created also gets a STATUS flag for each row. The create action builds
 * the entity from request parameters, then adds the owner, creator, creation time and organisation
 * from the session. Each action returns null because the output is already written.
 */
package cn.brarilin.taskEntrust.controller;

import cn.brarilin.system.common.BaseException;
import cn.brarilin.system.controller.BaseController;
import cn.brarilin.system.util.BeanUtil;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.web.Result;
import cn.brarilin.system.web.ServletUtil;
import cn.brarilin.taskEntrust.entity.TaskEntrust;
import cn.brarilin.taskEntrust.service.TaskEntrustService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TaskEntrustController extends BaseController {

	@Autowired
	private TaskEntrustService taskEntrustService;

	/**
	 * Copies the request map's entries onto the matching TaskEntrust properties through BeanUtil,
	 * so request keys must use the entity's field names, such as BEGIN_TIME.
	 */
	private TaskEntrust getEntity() {
		Map map = super.getRequestMap();
		TaskEntrust checkin = new TaskEntrust();
		BeanUtil.copyProperties(checkin, map);
		return checkin;
	}

	/**
	 * 查询我申请的任务委托
	 */
	public String queryMyTaskEntrust() {
		super.getRequestMap();
		String userId = ServletUtil.getSessionCurrentUser().getID();
		List<Map> listMap = taskEntrustService.queryMyTaskEntrust(userId);
		Date now = new Date();
		for (Map m : listMap) {
			// END_TIME comes back as a string and is parsed here. STATUS is TRUE only while the
			// end time is still ahead. For example, with an end of 10:00 and a current time of
			// 09:00 it is TRUE; at exactly 10:00 it is FALSE.
			Date endTime = DateUtil.parasDate((String) m.get("END_TIME"));
			if (now.getTime() < endTime.getTime()) {
				m.put("STATUS", "TRUE");
			} else {
				m.put("STATUS", "FALSE");
			}
		}
		Result result = new Result(listMap);
		// The spec string names HANDLE_USER, the other party in this list, while the handled-by-me
		// list names SOURCE_USER.
		super.renderToOutput(result, "HANDLE_USER:SQLKEY:HR_STAFF_INFO;TYPE:DICT:ACT_TASK_ENTRUST;");
		return null;
	}

	/**
	 * 查询我处理的任务委托
	 */
	public String queryMyHandleTaskEntrust() {
		super.getRequestMap();
		String userId = ServletUtil.getSessionCurrentUser().getID();
		List listMap = taskEntrustService.queryMyHandleTaskEntrust(userId);
		Result result = new Result(listMap);
		super.renderToOutput(result, "SOURCE_USER:SQLKEY:HR_STAFF_INFO;TYPE:DICT:ACT_TASK_ENTRUST;");
		return null;
	}

	public String createTaskEntrust() throws BaseException {
		String userId = ServletUtil.getSessionCurrentUser().getID();
		TaskEntrust taskEntrust = this.getEntity();
		// Owner and creator are set after getEntity, so any SOURCE_USER or CREATER values in the
		// request are overwritten by the session user.
		taskEntrust.setSOURCE_USER(userId);
		taskEntrust.setCREATER(userId);
		taskEntrust.setCREATE_TIME(new Date());
		taskEntrust.setCORP_ORG_ID(ServletUtil.getCurrentCorpOrgId());
		// The service rejects the delegation with a runtime exception if its period overlaps an
		// existing one for the same user and type.
		taskEntrustService.createTaskEntrust(taskEntrust);
		Result result = new Result();
		super.renderToOutput(result);
		return null;
	}

	public String deleteTaskEntrust() {
		Map map = super.getRequestMap();
		String id = (String) map.get("ID");
		taskEntrustService.deleteTaskEntrust(id);
		Result result = new Result();
		super.renderToOutput(result);
		return null;
	}

}
