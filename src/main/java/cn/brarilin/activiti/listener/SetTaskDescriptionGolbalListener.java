/*
 * Builds a JSON snapshot of selected process variables and stores it, wrapped in square brackets,
 * as the task's description. On execute the snapshot is rebuilt from scratch: the quick-menu
 * configuration is looked up by the workKey variable, and each variable named in its #-separated
 * title, auth page, apply and detail urls and system-message values, or in the task's form key, is
 * copied in. On the action callbacks the existing snapshot is refreshed from current variables and
 * stamped with the task definition, the action type under the task id and the admin flag. An empty
 * description falls back to the full rebuild.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.activiti.util.ActivitiVariable;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 重新设置流程的消息通知 
 */
public class SetTaskDescriptionGolbalListener extends BaseActivitiTaskEventListener {
	
	@Override
	public void execute(String action, String businessKey) {
		initDescription();
	}
	
	/**
	 * 根据流程配置中以#分隔的变量名，将对应的流程变量以json形式写入任务描述
	 */
	private void initDescription() {
		// The task definition key and name are added to the variable map first, so the fixed
		// copies below pick them up like ordinary variables.
		Map variables = this.getActivitiVariables();
		variables.put("TASK_DEF_KEY", this.getTask().getTaskDefinitionKey());
		variables.put("TASK_DEF_NAME", this.getTask().getName());
		String workKey = (String) variables.get("workKey");
		WorkFlowQuickMenuParam param = CacheActiviti.getWorkFlowQuickMenu(workKey);
		// With no configuration for this workKey the description is left unchanged.
		if(param == null){
			return;
		}
		//需要初始化的变量
		Map map = new HashMap();
		map.put("applyUser", variables.get("applyUser"));
		map.put("APPLY_USER", variables.get("APPLY_USER"));
		map.put("TASK_DEF_KEY", variables.get("TASK_DEF_KEY"));
		map.put("TASK_DEF_NAME", variables.get("TASK_DEF_NAME"));
		
		if(StringUtil.isNotEmpty(param.getTitle())){
			String title = param.getTitle();
			// For example, a title of "NAME#AMOUNT" yields keys NAME and AMOUNT, and only those
			// with a non-null variable are copied. A later source naming the same key overwrites
			// it with the same value.
			String[] keys = title.split("#");
			for(String key : keys){
				if(variables.get(key)!=null)
					map.put(key, variables.get(key));
			}
		}
		// The task's own form key is scanned the same way, so variables named there are kept even
		// when the configuration omits them.
		String formKey = this.getTask().getFormKey();
		if(StringUtil.isNotEmpty(formKey)){
			String[] keys = formKey.split("#");
			for(String key : keys){
				if(variables.get(key)!=null)
					map.put(key, variables.get(key));
			}
		}
		String authpage = param.getAuthPage();
		if(StringUtil.isNotEmpty(authpage)){
			String[] keys = authpage.split("#");
			for(String key : keys){
				if(variables.get(key)!=null)
					map.put(key, variables.get(key));
			}
		}
		String apply = (String) param.getApply().get("url");
		if(StringUtil.isNotEmpty(apply)){
			String[] keys = apply.split("#");
			for(String key : keys){
				if(variables.get(key)!=null)
					map.put(key, variables.get(key));
			}
		}
		String detail = (String) param.getDetail().get("url");
		if(StringUtil.isNotEmpty(detail)){
			String[] keys = detail.split("#");
			for(String key : keys){
				if(variables.get(key)!=null)
					map.put(key, variables.get(key));
			}
		}
		// Every system-message entry's value is scanned. isNotBlank also skips values made only of
		// whitespace.
		Map systemNotice = param.getSystemMessage();
		Iterator it = systemNotice.keySet().iterator();
		while(it.hasNext()){
			Object mapkey = it.next();
			String value = (String) systemNotice.get(mapkey);
			if(StringUtil.isNotBlank(value)){
				String[] keys = value.split("#");
				for(String key : keys){
					if(variables.get(key)!=null)
						map.put(key, variables.get(key));
				}
			}
		}
		try {
			// The JSON is wrapped in brackets. putActionMessageToDescription strips exactly the
			// first and last character, so both methods depend on this format.
			this.getTask().setDescription("["+JsonUtil.getJsonString(map)+"]");
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseRuningTimeException("activiti.action.descriptionIsNul");
		}
	}

	/**
	 * 将用户操作的信息或添加到描述字段
	 * */
	private void putActionMessageToDescription() {
		String description = this.getTask().getDescription();
		Map variable = this.getActivitiVariables();
		if(StringUtil.isNotEmpty(description)){
			// Dropping the first and last character assumes the bracketed form written above. Any
			// other description would be parsed without its outer characters.
			Map descriptJosn = JsonUtil.getMapByJsonString(
						description.substring(1, description.length()-1));
			// Only keys already in the snapshot are refreshed, and only with non-null values. New
			// variables are not added here.
			Iterator it = descriptJosn.keySet().iterator();
			while(it.hasNext()){
				Object key = it.next();
				if(variable.get(key) != null){
					descriptJosn.put(key, variable.get(key));
				}
			}
			descriptJosn.put("TASK_DEF_KEY", this.getTask().getTaskDefinitionKey());
			descriptJosn.put("TASK_DEF_NAME", this.getTask().getName());
			// Keyed by this task's id, the entry records the type name of the "action" variable,
			// so the action taken is kept next to the snapshot.
			descriptJosn.put(this.getTask().getId(), ActivitiVariable.getTypeName(
																	(String)variable.get("action")));
			descriptJosn.put(ActivitiVariable.IS_ADMIN, variable.get(ActivitiVariable.IS_ADMIN));
			try {
				this.getTask().setDescription("["+JsonUtil.getJsonString(descriptJosn)+"]");
			} catch (Exception e) {
				e.printStackTrace();
				throw new BaseRuningTimeException("activiti.action.descriptionIsNul");
			} 
		}else{
			// No snapshot exists yet, so a full one is built instead of a partial refresh.
			this.initDescription();
		}
	}
	
	/**
	 * All of the action callbacks below share the same refresh path.
	 */
	@Override
	public void approve(String businessKey) {
		putActionMessageToDescription();
	}

	@Override
	public void autoApprove(String businessKey) {
		putActionMessageToDescription();
	}
	
	@Override
	public void back(String businessKey) {
		putActionMessageToDescription();
	}

	@Override
	public void revoke(String businessKey) {
		putActionMessageToDescription();
	}

	@Override
	public void refuse(String businessKey) {
		putActionMessageToDescription();
	}

	@Override
	public void entrust(String businessKey) {
		putActionMessageToDescription();
	}

	@Override
	public void turnOther(String businessKey) {
		putActionMessageToDescription();
	}

	@Override
	public void lastApprove(String businessKey) {
		putActionMessageToDescription();
	}
	
}
