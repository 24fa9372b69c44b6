/*
 * Picks the approver as the charge man of the org unit named by the OrgUnitId process variable.
 * The unit is looked up through IUserInfoExtService, and its CHARGE_MAN becomes the single user id
 * of the result. A missing OrgUnitId, no unit rows or an empty CHARGE_MAN yields
 * Collections.EMPTY_LIST, which callers cannot add to.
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
 * 查出当前用户二级部门的主管
 */
@Service
public class AuthUserDeptAdminServiceImpl implements ActivitiRoleRuleService{

	@Override
	public List<ActivitiAuthUserParam> findUserByRule(Map variables) {
		String orgUnitId=(String) variables.get("OrgUnitId");
		//当前用户的部门是不能为空的
		if(StringUtil.isNotEmpty(orgUnitId)){
			//查询具体的二级管理员
			List orgUnit=CnicFace.getInterfaceService(IUserInfoExtService.class).queryOrgUnitById(new String[]{orgUnitId});
			if(orgUnit!=null&&orgUnit.size()>0){
				//查出二级管理员的内容，直接是Map对象，取里面的二级管理员id
				Map orgUnitMap=(Map) orgUnit.get(0);
				String chargeMan=(String) orgUnitMap.get("CHARGE_MAN");
				if(StringUtil.isNotEmpty(chargeMan)){
					ActivitiAuthUserParam param=new ActivitiAuthUserParam();
					param.setUserId(chargeMan);
					return Arrays.asList(param);
				}
			}
		}
		return Collections.EMPTY_LIST;
	}

}
