/*
 * Picks the approver for an applicant, starting from the charge man of the applicant's unit
 * (OrgUnitId). When that person is the applicant (applyUser), it uses the charge man of the unit's
 * parent (FATHER_ORG_ID) instead. Each unit comes from IUserInfoExtService, and any missing unit
 * or blank charge man ends with an empty list.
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
 * Title: 上级管理员
 */
@Service
public class WorkAuthUserSuperAdminServiceImpl implements WorkRoleRuleService {
    @Override
    public List<ActivitiAuthUserParam> findUserByRule(Map variables) {
        String applyUser = (String)variables.get("applyUser");
        String orgUnitId = (String)variables.get("OrgUnitId");
        if(StringUtil.isNotEmpty(orgUnitId)){
        	List orgUnit = SpringContextListenerForWorkflowUtil.getBean(IUserInfoExtService.class).queryOrgUnitById(new String[]{orgUnitId});
            if(orgUnit.size()>0){
            	Map orgUnitMap = (Map) orgUnit.get(0);
            	String chargeMan = (String) orgUnitMap.get("CHARGE_MAN");
            	// A blank charge man on the own unit ends with an empty list; the parent unit is
            	// consulted only in the self-approval case below.
            	if(StringUtil.isNotEmpty(chargeMan)) {
            		// For example, unit A has charge man u1: applicant u2 gets u1, while applicant
            		// u1 gets the charge man of A's parent.
            		if(!chargeMan.equals(applyUser)) {//部门管理员不是申请人
                		ActivitiAuthUserParam param=new ActivitiAuthUserParam();
                        param.setUserId(chargeMan);//传工号
                        return Arrays.asList(param);
                	}
                	// Reached only when the applicant is the unit's own charge man.
                	String fatherOrgUnitId = (String) orgUnitMap.get("FATHER_ORG_ID");
                	List fatherOrgUnit = SpringContextListenerForWorkflowUtil.getBean(IUserInfoExtService.class).queryOrgUnitById(new String[]{fatherOrgUnitId});
                	if(fatherOrgUnit.size()>0){
                		Map fatherOrgUnitMap = (Map) fatherOrgUnit.get(0);
                    	String fatherChargeMan = (String) fatherOrgUnitMap.get("CHARGE_MAN");
                    	// A parent without a charge man gives no approver; the search does not
                    	// climb further.
                    	if(!StringUtil.isNotEmpty(fatherChargeMan)) {
                    		return Collections.EMPTY_LIST;
                    	}
                    	//上级主管
                    	ActivitiAuthUserParam param=new ActivitiAuthUserParam();
                    	param.setUserId(fatherChargeMan);//传工号
                        return Arrays.asList(param);
                	}
            	}
            }
        }
        return Collections.EMPTY_LIST;
    }
}
