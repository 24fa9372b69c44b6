/*
 * Finds the department administrator as approver for a workflow step. It reads OrgUnitId from the
 * process variables and looks the unit up through IUserInfoExtService, taken from the Spring
 * context. It returns the unit's CHARGE_MAN as the only ActivitiAuthUserParam.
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
 * Title: 部门管理员
 */
@Service
public class WorkAuthUserDeptAdminServiceImpl implements WorkRoleRuleService {
    @Override
    public List<ActivitiAuthUserParam> findUserByRule(Map variables) {
        String orgUnitId = (String)variables.get("OrgUnitId");
        // A blank OrgUnitId skips the lookup and falls through to the empty result.
        if(StringUtil.isNotEmpty(orgUnitId)){
        	List orgUnit = SpringContextListenerForWorkflowUtil.getBean(IUserInfoExtService.class).queryOrgUnitById(new String[]{orgUnitId});
            if(orgUnit!=null&&orgUnit.size()>0){
            	// Only the first returned row is used, even if several come back.
            	Map orgUnitMap = (Map) orgUnit.get(0);
            	String chargeMan = (String) orgUnitMap.get("CHARGE_MAN");
            	if(StringUtil.isNotEmpty(chargeMan)) {
            		ActivitiAuthUserParam param=new ActivitiAuthUserParam();
                    param.setUserId(chargeMan);//传工号
                    return Arrays.asList(param);
            	}
            }
        }
        // Shared immutable empty list; callers cannot add to it, and the single-element result
        // from Arrays.asList is fixed-size as well.
        return Collections.EMPTY_LIST;
    }
}
