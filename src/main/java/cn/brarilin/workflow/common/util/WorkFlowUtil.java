/*
 * Builds the four system notices (to-do, approved, refused, returned) for a workflow, looked up by
 * key in WorkCache or passed in as a menu. Each notice after the to-do one uses the menu's
 * template for that outcome when present, with #name# placeholders filled from the caller's
 * variables, or else a default sentence naming the menu and the current session user. Template
 * filling also writes AUTH_USER into the caller's map.
 */
package cn.brarilin.workflow.common.util;

import cn.brarilin.system.entity.UserInfo;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.ServletUtil;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 工具类
 */
public class WorkFlowUtil {

	/**
	 * 得到工作流系统消息
	 * 
	 * @param workKey uuid 唯一标识符
	 */
	public static Map<String,Object> getWorkFlowSystemMessage(String workKey,Map variables) {
		// A blank key or a key with no cached menu yields an empty map rather than null.
		Map<String,Object> resultMap=new HashMap<>();
		if(StringUtil.isNotBlank(workKey)){
			WorkFlowQuickMenuParam menu=WorkCache.getWorkFlowQuickMenu(workKey);
			if(menu!=null){
				resultMap=getWorkFlowSystemMessage(menu,variables);
			}
		}
		return resultMap;
	}

	public static Map<String,Object> getWorkFlowSystemMessage(WorkFlowQuickMenuParam menu,Map variables) {
		Map<String,Object> resultMap=new HashMap<>();
		if(menu!=null){
			// Optional templates keyed by "approve", "refuse" and "back"; a blank or missing one
			// falls back to the default text.
			Map systemMessageMap=menu.getSystemMessage();
			String message="";
			// 当前登录用户
			UserInfo currentUserInfo = ServletUtil.getSessionCurrentUser();
			// Stays empty when no one is logged in, so default messages then read as if approved
			// by nobody.
			String currentUserName="";
			if(currentUserInfo!=null){
				currentUserName =currentUserInfo.getNAME();
			}
			// The to-do message never uses a template.
			message="您有一条新的\""+menu.getName()+"\"等待处理。";
			resultMap.put("todoMsg", message);
			if(systemMessageMap!=null&&StringUtil.isNotBlank((String) systemMessageMap.get("approve"))){
				message=replaceParam((String)systemMessageMap.get("approve"),variables);
			}else{
				message="您的\""+menu.getName()+"\"已经被"+currentUserName+"批准!";
			}
			resultMap.put("approveMsg", message);
			if(systemMessageMap!=null&&StringUtil.isNotBlank((String) systemMessageMap.get("refuse"))){
				message=replaceParam((String)systemMessageMap.get("refuse"),variables);
			}else{
				message="您的\""+menu.getName()+"\"已经被"+currentUserName+"拒绝";
			}
			resultMap.put("refuseMsg", message);
			if(systemMessageMap!=null&&StringUtil.isNotBlank((String) systemMessageMap.get("back"))){
				message=replaceParam((String)systemMessageMap.get("back"),variables);
			}else{
				message="您的\""+menu.getName()+"\"已经被"+currentUserName+"退回";
			}
			resultMap.put("backMsg", message);
		}
		return resultMap;
	}
	
	/**
	 * 字符串替换，将#变量名#替换为variables中的值
	 */
	private static String replaceParam(String url,Map variables){
		// Templates stay unfilled when no session user exists; variables must be non-null, and it
		// is changed in place.
		if(StringUtil.isNotEmpty(url)){
			UserInfo user = ServletUtil.getSessionCurrentUser();
			if(user!=null){
				variables.put("AUTH_USER", user.getNAME());
				// For "Bill #billNo# by #AUTH_USER#", splitting gives Bill, billNo, by, AUTH_USER;
				// with billNo=A1 and user Li the result is "Bill A1 by Li".
				String[] temp=url.split("#");
				for (int i = 0; i < temp.length; i++) {
					// Text pieces between placeholders are tried as names too, but replace only
					// changes something when the piece appears wrapped in #.
					if(variables.get(temp[i])!=null){
						url=url.replace("#"+temp[i]+"#",String.valueOf(variables.get(temp[i])));
					}
				}
			}
		}
		return url;
	}
}
