/*
 * Walks two levels up from the OrgUnitId unit and returns the charge man of its grandparent as the
 * only approver. Each step reads FATHER_ORG_ID and runs another IUserInfoExtService lookup, so one
 * call makes up to three queries. Any missing id, missing unit or blank charge man along the way
 * ends with an empty list.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.param.ActivitiAuthUserParam;
import cn.brarilin.system.service.IUserInfoExtService;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.common.service.WorkRoleRuleService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <br/>
 * Title: 上级的上级的主管
 */
@Service
public class WorkAuthUserSuperSuperChargeManServiceImpl implements WorkRoleRuleService {
    @Override
    public List<ActivitiAuthUserParam> findUserByRule(Map variables) {
        String orgUnitId = (String)variables.get("OrgUnitId");
        if(StringUtil.isNotEmpty(orgUnitId)){
        	List orgUnit = SpringContextListenerForWorkflowUtil.getBean(IUserInfoExtService.class).queryOrgUnitById(new String[]{orgUnitId});
            if(orgUnit.size()>0){
            	Map orgUnitMap = (Map) orgUnit.get(0);
            	String fatherOrgUnitId = (String) orgUnitMap.get("FATHER_ORG_ID");
            	// For unit C with parent B and grandparent A, the answer is A's CHARGE_MAN.
            	if(StringUtil.isNotEmpty(fatherOrgUnitId)){
            		List fatherOrgUnit = SpringContextListenerForWorkflowUtil.getBean(IUserInfoExtService.class).queryOrgUnitById(new String[]{fatherOrgUnitId});
            		if(fatherOrgUnit.size()>0){
                		Map fatherOrgUnitMap = (Map) fatherOrgUnit.get(0);
                		String fatherFatherOrgUnitId=(String) fatherOrgUnitMap.get("FATHER_ORG_ID");
                    	// A parent with no FATHER_ORG_ID of its own means there is no grandparent,
                    	// so the result is empty.
                    	if(StringUtil.isNotEmpty(fatherFatherOrgUnitId)) {
                    		List fatherFatherOrgUnit = SpringContextListenerForWorkflowUtil.getBean(IUserInfoExtService.class).queryOrgUnitById(new String[]{fatherFatherOrgUnitId});
                    		if(fatherFatherOrgUnit.size()>0){
                    			Map fatherFatherOrgUnitMap = (Map) fatherFatherOrgUnit.get(0);
                            	String fatherFatherChargeMan = (String) fatherFatherOrgUnitMap.get("CHARGE_MAN");
                            	// Only the grandparent's charge man counts; charge men of the unit
                            	// or its parent are never used as a fallback.
                            	if(StringUtil.isNotEmpty(fatherFatherChargeMan)) {
                            		//上级的上级主管
                                	ActivitiAuthUserParam param=new ActivitiAuthUserParam();
                                	param.setUserId(fatherFatherChargeMan);//传工号
                                    return Arrays.asList(param);
                            	}
                    		}
                    	}
                	}
            	}
            }
        }
        // Every failed step on the way up lands here with the shared immutable empty list.
        return Collections.EMPTY_LIST;
    }
}
