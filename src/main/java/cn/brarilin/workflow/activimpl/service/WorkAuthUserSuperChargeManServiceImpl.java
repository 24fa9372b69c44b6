/*
 * Returns the charge man of the parent of the OrgUnitId unit, whoever the applicant is. It looks
 * up the unit, reads FATHER_ORG_ID, looks up that parent and wraps its CHARGE_MAN as the only
 * result.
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
 * Title: 上级主管
 */
@Service
public class WorkAuthUserSuperChargeManServiceImpl implements WorkRoleRuleService {
    @Override
    public List<ActivitiAuthUserParam> findUserByRule(Map variables) {
        String orgUnitId = (String)variables.get("OrgUnitId");
        if(StringUtil.isNotEmpty(orgUnitId)){
        	List orgUnit = SpringContextListenerForWorkflowUtil.getBean(IUserInfoExtService.class).queryOrgUnitById(new String[]{orgUnitId});
            if(orgUnit.size()>0){
            	Map orgUnitMap = (Map) orgUnit.get(0);
            	// The unit's own CHARGE_MAN is never used here; only the parent's counts.
            	String fatherOrgUnitId = (String) orgUnitMap.get("FATHER_ORG_ID");
            	// A top-level unit with no FATHER_ORG_ID yields the empty list.
            	if(StringUtil.isNotEmpty(fatherOrgUnitId)) {
            		List fatherOrgUnit = SpringContextListenerForWorkflowUtil.getBean(IUserInfoExtService.class).queryOrgUnitById(new String[]{fatherOrgUnitId});
                	if(fatherOrgUnit.size()>0){
                		Map fatherOrgUnitMap = (Map) fatherOrgUnit.get(0);
                    	String fatherChargeMan = (String) fatherOrgUnitMap.get("CHARGE_MAN");
                    	// A blank parent charge man yields an empty list, with no fallback to the
                    	// unit's own charge man or a higher unit.
                    	if(!StringUtil.isNotEmpty(fatherChargeMan)) return Collections.EMPTY_LIST;
                    	//上级主管
                    	ActivitiAuthUserParam param=new ActivitiAuthUserParam();
                    	param.setUserId(fatherChargeMan);//传工号
                        return Arrays.asList(param);
                	}
            	}
            }
        }
        // Reached when OrgUnitId is blank, a unit or parent is not found, or the parent id is
        // blank.
        return Collections.EMPTY_LIST;
    }
}
