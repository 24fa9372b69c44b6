/*
 * Picks the approver as the charge man of the parent of the org unit named by OrgUnitId, never the
 * unit's own charge man. The unit is read first only to get FATHER_ORG_ID, and the parent's first
 * row then supplies CHARGE_MAN. Example: unit D2 with parent D1 whose CHARGE_MAN is U9 gives [U9].
 * A missing OrgUnitId or FATHER_ORG_ID, an empty lookup or an empty CHARGE_MAN gives the immutable
 * empty list.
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
 * 直接找当前机构的上级部门
 * 分公司只能找到一级部门<br>
 * 如果当前部门是一级部门，那么上级部门就是分公司，这个时候需要找分公司的法人
 */
@Service
public class AuthUserSuperChargeManServiceImpl implements ActivitiRoleRuleService {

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
						String fatherChargeMan=(String) fatherOrgUnitMap.get("CHARGE_MAN");
						if(!StringUtil.isNotEmpty(fatherChargeMan)){
							return Collections.EMPTY_LIST;
						}
						ActivitiAuthUserParam param=new ActivitiAuthUserParam();
						param.setUserId(fatherChargeMan);
						return Arrays.asList(param);
					}
				}
			}
		}
		return Collections.EMPTY_LIST;
	}

}
