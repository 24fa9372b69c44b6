/*
 * Picks the approver from the org unit named by OrgUnitId, stepping up one level when the
 * applicant is that unit's own charge man. The unit's CHARGE_MAN is returned unless it equals
 * applyUser; in that case the parent from FATHER_ORG_ID is looked up and its CHARGE_MAN is
 * returned. Example: unit D2 with CHARGE_MAN U1 and parent D1 with CHARGE_MAN U9 gives [U1] for
 * applicant U2 and [U9] for applicant U1. No OrgUnitId, no unit rows, an empty CHARGE_MAN or an
 * empty parent lookup give the immutable empty list.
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
 * 如果主管不是申请人，就直接是二级部门
 * 如果是主管本身，就继续往上一级查
 */
@Service
public class AuthUserSuperAdminServiceImpl implements ActivitiRoleRuleService{

	@Override
	public List<ActivitiAuthUserParam> findUserByRule(Map variables) {
		String applyUser=(String) variables.get("applyUser");
		String orgUnitId=(String) variables.get("OrgUnitId");
		//当前用户的部门是不能为空的
		if(StringUtil.isNotEmpty(orgUnitId)){
			//查询具体的二级管理员
			List orgUnit=CnicFace.getInterfaceService(IUserInfoExtService.class).queryOrgUnitById(new String[]{orgUnitId});
			if(orgUnit.size()>0){
				//查出二级管理员的内容，直接是Map对象，取里面的二级管理员id
				Map orgUnitMap=(Map) orgUnit.get(0);
				String chargeMan=(String) orgUnitMap.get("CHARGE_MAN");
				if(StringUtil.isNotEmpty(chargeMan)){
					// When the applicant heads unit A, the search moves up to A's parent B. B's
					// charge man is returned only when it is not empty.
					if(!chargeMan.equals(applyUser)){
						ActivitiAuthUserParam param=new ActivitiAuthUserParam();
						param.setUserId(chargeMan);
						return Arrays.asList(param);
					}else{
						//查出他所在部门的上级部门的部长，然后绑定上去
						String fatherOrgUnitId=(String) orgUnitMap.get("FATHER_ORG_ID");
						List fatherOrgUnit=CnicFace.getInterfaceService(IUserInfoExtService.class).queryOrgUnitById(new String[]{fatherOrgUnitId});
						if(fatherOrgUnit.size()>0){
							Map fatherOrgUnitMap=(Map) fatherOrgUnit.get(0);
							String fatherChargeMan=(String) fatherOrgUnitMap.get("CHARGE_MAN");
							if(!StringUtil.isNotEmpty(fatherChargeMan)) return Collections.EMPTY_LIST;
							ActivitiAuthUserParam param=new ActivitiAuthUserParam();
							param.setUserId(fatherChargeMan);
							return Arrays.asList(param);
						}
					}
				}
			}
		}
		return Collections.EMPTY_LIST;
	}

}
