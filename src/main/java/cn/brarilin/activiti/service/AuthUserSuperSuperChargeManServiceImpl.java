/*
 * Picks the approver two levels above the org unit named by OrgUnitId: the unit's FATHER_ORG_ID
 * leads to the parent, whose FATHER_ORG_ID leads to the grandparent, and the grandparent's
 * CHARGE_MAN is the only user id returned. The charge men of the unit and of the parent are never
 * considered. Example: D3 with parent D2 and grandparent D1 whose CHARGE_MAN is U1 gives [U1]. Any
 * empty id, empty lookup or empty CHARGE_MAN along the chain gives the immutable empty list, and
 * only the first row of each lookup is used.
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
 * 上级部门负责人的上级部门负责人
 */
@Service
public class AuthUserSuperSuperChargeManServiceImpl implements ActivitiRoleRuleService {
	
	@Override
	public List<ActivitiAuthUserParam> findUserByRule(Map variables) {
		String orgUnitId=(String) variables.get("OrgUnitId");
		//当前用户的部门是不能为空的
		if(StringUtil.isNotEmpty(orgUnitId)){
			//查询具体的二级管理员
			List orgUnit=CnicFace.getInterfaceService(IUserInfoExtService.class).queryOrgUnitById(new String[]{orgUnitId});
			if(orgUnit.size()>0){
				//查出二级管理员的内容，直接是Map对象，取里面的二级管理员id
				Map orgUnitMap=(Map) orgUnit.get(0);
				//查出他所在部门的上级部门的部长，然后绑定上去
				String fatherOrgUnitId=(String) orgUnitMap.get("FATHER_ORG_ID");
				if(StringUtil.isNotEmpty(fatherOrgUnitId)){
					List fatherOrgUnit=CnicFace.getInterfaceService(IUserInfoExtService.class).queryOrgUnitById(new String[]{fatherOrgUnitId});
					if(fatherOrgUnit.size()>0){
						Map fatherOrgUnitMap=(Map) fatherOrgUnit.get(0);
						//查出他所在部门的上级部门的部长，然后绑定上去
						String fatherFatherOrgUnitId=(String) fatherOrgUnitMap.get("FATHER_ORG_ID");
						if(StringUtil.isNotEmpty(fatherFatherOrgUnitId)) {
							List fatherFatherOrgUnit=CnicFace.getInterfaceService(IUserInfoExtService.class).queryOrgUnitById(new String[]{fatherFatherOrgUnitId});
							if(fatherFatherOrgUnit.size()>0) {
								Map fatherFatherOrgUnitMap=(Map) fatherFatherOrgUnit.get(0);
								String fatherFatherChargeMan=(String) fatherFatherOrgUnitMap.get("CHARGE_MAN");
								if(StringUtil.isNotEmpty(fatherFatherChargeMan)) {
									ActivitiAuthUserParam param=new ActivitiAuthUserParam();
									param.setUserId(fatherFatherChargeMan);
									return Arrays.asList(param);
								}
							}
						}
					}
				}
			}
		}
		return Collections.EMPTY_LIST;
	}

}
