/*
 * Returns the charge man of the organisation unit with id -1 as the only approver. The process
 * variables are ignored, so every call gives the same answer for the same unit data.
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

@Service
public class WorkAuthUserPresidentServiceImpl implements WorkRoleRuleService {
	/**
	 * KEY为-1
	 */
    @Override
    public List<ActivitiAuthUserParam> findUserByRule(Map variables) {
    	// The fixed id -1 is the unit looked up here, as the method comment says.
    	List orgUnit = SpringContextListenerForWorkflowUtil.getBean(IUserInfoExtService.class).queryOrgUnitById(new String[]{"-1"});
        if(orgUnit.size()>0){
        	Map orgUnitMap = (Map) orgUnit.get(0);
        	String chargeMan = (String) orgUnitMap.get("CHARGE_MAN");
        	// A blank CHARGE_MAN on that unit yields the shared immutable empty list instead of an
        	// approver.
        	if(StringUtil.isNotEmpty(chargeMan)) {
        		ActivitiAuthUserParam param=new ActivitiAuthUserParam();
                param.setUserId(chargeMan);//传工号
                return Arrays.asList(param);
        	}
        }
        return Collections.EMPTY_LIST;
    }
}
