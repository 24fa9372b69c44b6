/*
 * Builds the to-do count list for a user's personal centre. It reads the user's waiting tasks from
 * ActivitiUserTaskDao and turns each row into a map with type MyWaiting, processId from WORKKEY,
 * contextKey main and count from TOTAL.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.workflow.activimpl.dao.ActivitiUserTaskDao;
import cn.brarilin.workflow.common.service.UserTaskService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 个人中心，底部显示待办任务数
 */
@Service
public class ActivitiUserTaskServiceImpl implements UserTaskService{
	
	@Autowired
	private ActivitiUserTaskDao activitiUserTaskDao;
	@Override
	public List<Map<String,Object>> queryUserToDoWorkBusinessTypeList(String userId) throws Exception{
		List<Map<String,Object>> retlist=new ArrayList<Map<String,Object>>();
		// A blank user id returns an empty list before any DAO call.
		if(StringUtils.isBlank(userId)) {
			return retlist;
		}
		List<Map<String,Object>> startlist=new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> waitlist=new ArrayList<Map<String,Object>>();
		
		Map<String,Object> map=new HashMap<String,Object>();
		//我的提起 不显示
		List<Map> myTasks = activitiUserTaskDao.queryMyStartTask(userId);
		if (myTasks.size() > 0) {
			Map<String,String> typemap = new HashMap<>();// 各个流程
		}
		
		//待处理的
		List<Map> waitingTask = activitiUserTaskDao.queryWaitingTask(userId);
		if(waitingTask.size()>0) {
			for(Map wtmap:waitingTask) {
				String workKey = (String) wtmap.get("WORKKEY");
				// Rows without a work key are dropped, so they produce no entry.
				if(StringUtils.isBlank(workKey)) {
					continue;
				}
				// TOTAL is read as a String, so the DAO row must hold it as text or null. The row
				// {WORKKEY:"leave", TOTAL:"3"} becomes {type:MyWaiting, processId:leave,
				// contextKey:main, count:"3"}.
				String total = (String) wtmap.get("TOTAL");
				// A fresh map per row keeps each entry independent of the others.
				map= new HashMap<String,Object>();
				map.put("type","MyWaiting");
				map.put("processId", workKey);
				map.put("contextKey", "main");//暂时写死
				map.put("count", total);
				waitlist.add(map);
			}
		}
		// Result order follows the DAO's row order.
		retlist.addAll(startlist);
		retlist.addAll(waitlist);
		return retlist;
	}


}
