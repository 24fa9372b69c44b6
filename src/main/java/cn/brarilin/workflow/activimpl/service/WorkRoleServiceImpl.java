/*
 * Resolves the users for a workflow role code and manages role definitions with their rules.
 * queryUser and queryUserForNextUser load the role rows for a code, then getFilterUser takes the
 * first row, gets candidate user ids from getUserList according to its ROLE_TYPE, and runs them
 * through the FILTER_CLASS service when one is set. The remaining methods hand role and rule
 * persistence to WorkRoleDao and WorkRoleRuleDao, with rules tied to a role through its ROLE_CODE.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.entity.BaseEntity;
import cn.brarilin.system.param.ActivitiAuthUserParam;
import cn.brarilin.system.service.RoleStaffService;
import cn.brarilin.system.util.ArrayUtils;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.dao.WorkRoleDao;
import cn.brarilin.workflow.activimpl.dao.WorkRoleRuleDao;
import cn.brarilin.workflow.activimpl.entity.ActRole;
import cn.brarilin.workflow.activimpl.entity.ActRoleRule;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.common.service.WorkRoleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *
 * @description：流程角色服务接口实现类
 */
@Service
public class WorkRoleServiceImpl implements WorkRoleService {

	@Autowired
	private WorkRoleDao workRoleDao;

	@Autowired
	private WorkRoleRuleDao workRoleRuleDao;

	@Autowired
	private RoleStaffService roleStaffService;

	public static final Logger log = LoggerFactory.getLogger(WorkRoleServiceImpl.class);

	@Override
	public List<String> queryUser(String corpOrgId, String roleCode, Map variables) {
		// An unknown role code gives an empty list; otherwise the result holds user id strings.
		List actRoleListMap = workRoleDao.getActRoleByCode(roleCode);
		List userList = new ArrayList<>();
		if (actRoleListMap.size() > 0) {
			userList = getFilterUser(actRoleListMap, corpOrgId, variables);
		}
		return userList;
	}

	@Override
	public List<Map> queryUserForNextUser(String corpOrgId, String roleCode, Map variables) {
		List listMap = new ArrayList<>();
		List actRoleListMap = workRoleDao.getActRoleByCode(roleCode);
		List<String> userList = new ArrayList<>();
		// Each resolved id is wrapped in a map with a single USER_ID entry; no role rows or no
		// users give an empty list.
		if (actRoleListMap.size() > 0) {
			if (actRoleListMap.size() > 0) {
				userList = getFilterUser(actRoleListMap, corpOrgId, variables);
			}
			if (userList.size() > 0) {
				for (String user : userList) {
					Map map = new HashMap();
					map.put("USER_ID", user);
					listMap.add(map);
				}
			}
		}

		return listMap;
	}

	/**
	 * Only the first role row counts. USERS takes every rule row's ROLE_VALUE as a user id, ROLE
	 * takes the first rule's ROLE_VALUE as a role id and lists that role's staff in corpOrgId, and
	 * RULE loads a rule service by class path. Any other type, or ROLE or RULE with no rule rows,
	 * gives an empty list.
	 */
	private List<String> getUserList(List<Map> actRoleListMap, String corpOrgId, Map variables) {
		Map actRoleMap = actRoleListMap.get(0);
		String roleRule = (String) actRoleMap.get("ROLE_TYPE");
		String roleCode = (String) actRoleMap.get("ROLE_CODE");
		List userList = new ArrayList<>();
		if ("USERS".equals(roleRule)) {
			List roleRules = workRoleRuleDao.getActRoleRuleByCode(roleCode);
			String[] users = ArrayUtils.toArray(roleRules, "ROLE_VALUE");
			// Arrays.asList returns a fixed-size list backed by the array, so a filter that adds
			// or removes entries on it throws UnsupportedOperationException.
			userList = Arrays.asList(users);
		} else if ("ROLE".equals(roleRule)) {
			List roleRules = workRoleRuleDao.getActRoleRuleByCode(roleCode);
			if (roleRules.size() > 0) {
				Map roleRuleMap = (Map) roleRules.get(0);
				String roleId = (String) roleRuleMap.get("ROLE_VALUE");
				List userListMap = roleStaffService.queryStaffByRoleIdAndOrgId(roleId, corpOrgId);
				String[] users = ArrayUtils.toArray(userListMap, "STAFF_ID");
				userList = Arrays.asList(users);
			}
		} else if ("RULE".equals(roleRule)) {
			List roleRules = workRoleRuleDao.getActRoleRuleByCode(roleCode);
			if (roleRules.size() > 0) {
				Map roleRuleMap = (Map) roleRules.get(0);
				// ROLE_VALUE holds the rule service's class path, and ROLE_PARAM an optional JSON
				// template with #name# placeholders taken from the process variables.
				String classPath = (String) roleRuleMap.get("ROLE_VALUE");
				String classParam = (String) roleRuleMap.get("ROLE_PARAM");
				Map map = new HashMap<>();
				if (StringUtil.isNotEmpty(classParam)) {
					if (classParam.contains("#")) {
						// Splitting on "#" yields the placeholder names, e.g. "a#x#b" gives
						// ["a","x","b"], and each name found in variables has "#name#" replaced.
						// Values must be Strings, and they are inserted as literal text.
						String[] replaceParams = classParam.split("#");
						for (String param : replaceParams) {
							if (variables.get(param) != null) {
								classParam = classParam.replace("#" + param + "#", (String) variables.get(param));
							}
						}
					}
					// The first and last characters are dropped before the rest is parsed as JSON;
					// with an empty or null ROLE_PARAM the rule service gets an empty map.
					map = JsonUtil.getMapByJsonString(classParam.substring(1, classParam.length() - 1));
				}
				// WorkUtils resolves the service from the class path, and only each returned
				// param's userId is kept, in order.
				List<ActivitiAuthUserParam> userParams = WorkUtils.getActivitiRoleRuleService(classPath).findUserByRule(map);
				Object users = new ArrayList<>();
				for (ActivitiAuthUserParam param : userParams) {
					((List<String>) users).add(param.getUserId());
				}
				userList = (List) users;
			}
		}
		return userList;
	}

	/**
	 * Without FILTER_CLASS the unfiltered list is returned; with one, the filter receives the
	 * users, then the variables, and its execute result becomes the final list.
	 */
	private List<String> getFilterUser(List<Map> actRoleListMap, String corpOrgId, Map variables) {
		Map actRoleMap = actRoleListMap.get(0);
		String filterClassPath = (String) actRoleMap.get("FILTER_CLASS");
		List userlist = getUserList(actRoleListMap, corpOrgId, variables);
		if (StringUtil.isNotEmpty(filterClassPath)) {
			userlist = WorkUtils.getActivitiFilterService(filterClassPath).createFilterData(userlist).setActivitVariables(variables).execute();
		}
		return userlist;
	}

	@Override
	public List<Map> queryRoleStaffByCorpId(String roleId, String corpOrgId) {
		return workRoleDao.queryRoleStaffByCorpId(roleId, corpOrgId);
	}

	@Override
	public List<Map>	queryActivitiRole(){
		return workRoleDao.queryActivitiRole();
	}

	@Override
	public List<Map>	queryActivitiRole(String corpId){
		return workRoleDao.queryActivitiRole(corpId);
	}

	@Override
	public void addActivitiRole(ActRole actRole,ActRoleRule[] actRoleRules) {
		workRoleDao.save(new BaseEntity[]{actRole});
		workRoleRuleDao.save(actRoleRules);
	}

	@Override
	public void delActivitiRole(String id,String roleCode){
		// The role is deleted by id but its rules by roleCode, so both arguments must name the
		// same role.
		workRoleDao.delActRoleById(id);
		workRoleRuleDao.delActivitiRoleRule(roleCode);
	}

	@Override
	public List<Map> queryActRoleByCode(String roleCode){
		return workRoleDao.getActRoleByCode(roleCode);
	}

	@Override
	public List<Map> queryActRoleRuleByCode(String roleCode){
		return workRoleRuleDao.getActRoleRuleByCode(roleCode);
	}

	@Override
	public ActRole queryActRoleById(String id){
		return workRoleDao.queryActRoleById(id);
	}

	@Override
	public void updateActivitiRole(ActRole actRole,ActRoleRule[] actRoleRules) {
		// All rules under the role's current code are deleted before the update; with null rules
		// the role is left with none.
		workRoleRuleDao.delActivitiRoleRule(actRole.getROLE_CODE());
		workRoleDao.update(new BaseEntity[]{actRole});
		if(actRoleRules != null){
			workRoleRuleDao.save(actRoleRules);
		}
	}

}
