/*
 * Picks the approver as the charge man of the org unit with id "-1", ignoring the process
 * variables entirely. The first row of that lookup supplies CHARGE_MAN as the only user id; an
 * empty CHARGE_MAN or no rows gives the immutable empty list.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.system.param.ActivitiAuthUserParam;
import cn.brarilin.system.service.IUserInfoExtService;
import cn.brarilin.system.util.CnicFace;
import cn.brarilin.system.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 分公司法人
 */
@Service
public class AuthUserPresidentServiceImpl implements ActivitiRoleRuleService{

	@Override
	public List<ActivitiAuthUserParam> findUserByRule(Map variables) {
		//分公司法人，只取一级部门的chargeman即可
		List orgUnit=CnicFace.getInterfaceService(IUserInfoExtService.class).queryOrgUnitById(new String[]{"-1"});
		if(orgUnit.size()>0){
			//查出部门的内容，直接是Map对象，取里面的负责人id
			Map orgUnitMap=(Map) orgUnit.get(0);
			String chargeMan=(String) orgUnitMap.get("CHARGE_MAN");
			if(StringUtil.isNotEmpty(chargeMan)){
				ActivitiAuthUserParam param=new ActivitiAuthUserParam();
				param.setUserId(chargeMan);
				return Arrays.asList(param);
			}
		}
		return Collections.EMPTY_LIST;
	}

}
