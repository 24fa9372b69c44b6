/*
 * Declares the workflow operations other services depend on: starting, rejecting, revoking,
 * backing up and deleting flows, and querying current users, comments, task details and role
 * codes; no implementation is shown here.
 */
package cn.brarilin.activiti.service;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface ActivitiService {
	
	public void startFlow(String flowid, String BusinessKey, Map map, boolean isUpdate);

	public void startFlowNoApplyUser(String flowid, String BusinessKey, Map map, boolean isUpdate);

	public void startNewFlow(String flowid, String uuid, String BusinessKey, Map map, boolean isUpdate);

	public void rejectFlow(String uuid, String taskId, Map map);

	public void revokeFlow(String flowId, String taskId, Map paramMap);

	public void deleteFlow(String uuid, String comment, Map valiables);

	public void backUpFlow(String uuid, String taskId, Map paramMap);

	public List findNowUser(String uuid, String taskId);

    public List<Map> getComentList(String procInstId, String valiables);

    public Map getTaskDescription(String userId, String uuid);

    public Map findTaskDetail(String processInstanceId, String tasName, String userId);

    public void deleteFlowDesign(String uuid, String comment);

	/**
	 * ActivitiSendMessageServiceImpl passes a work key and recipient here and uses the returned
	 * text as the to-do body only when it is non-empty.
	 */
	public String getAuthPendingPageInfoText(String processInstanceId, String userId);

	public List<String> getFlowRoleCode(String flowId, String stepId, String facilityId);

	public void sendActOutTimeNotice();

	public List<Map> getActivitiJaveServiceDefine();

}
