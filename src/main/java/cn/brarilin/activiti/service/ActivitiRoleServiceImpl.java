/*
 * Resolves a workflow role code to the user ids that may act on it, and maintains role records
 * together with their rule records. queryUser and queryUserForNextUser load the role rows for a
 * code. getFilterUser then reads the first row and calls getUserList to expand it by its
 * ROLE_TYPE: fixed users, a staff role within the organization, or a pluggable rule class. It can
 * also pass the result through a filter class named in FILTER_CLASS. The remaining methods
 * delegate to the two DAOs, keeping role rows and their rule rows, linked by role code, in step.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.activiti.dao.ActivitiRoleDao;
import cn.brarilin.activiti.dao.ActivitiRoleRuleDao;
import cn.brarilin.activiti.entity.ActRole;
import cn.brarilin.activiti.entity.ActRoleRule;
import cn.brarilin.activiti.util.ActivitiUtils;
import cn.brarilin.system.entity.BaseEntity;
import cn.brarilin.system.param.ActivitiAuthUserParam;
import cn.brarilin.system.service.RoleStaffService;
import cn.brarilin.system.util.ArrayUtils;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivitiRoleServiceImpl  implements ActivitiRoleService {
    @Autowired
    private ActivitiRoleDao activitiRoleDao;
    @Autowired
    private ActivitiRoleRuleDao activitiRoleRuleDao;
    @Autowired
    private RoleStaffService roleStaffService;


    @Override
	public List<String> queryUser(String corpOrgId, String roleCode, Map variables) {
        // A code with no role rows yields an empty list, and the emptiness check below is needed
        // because getFilterUser reads index 0 without checking.
        List<Map> actRoleListMap = activitiRoleDao.getActRoleByCode(roleCode);
        List<String> userList = new ArrayList<String>();
        if (actRoleListMap.size() > 0) {
            userList = getFilterUser(actRoleListMap, corpOrgId, variables);
        }
        return userList;
    }
    @Override
	public List<Map> queryUserForNextUser(String corpOrgId, String roleCode, Map variables) {
        List<Map> listMap = new ArrayList<Map>();
        List<Map> actRoleListMap = activitiRoleDao.getActRoleByCode(roleCode);
        List<String> userList = new ArrayList<String>();
        if (actRoleListMap.size() > 0) {
            if (actRoleListMap.size() > 0) {
                userList = getFilterUser(actRoleListMap, corpOrgId, variables);
            }
            if (userList.size() > 0) {
                for (String user : userList) {
                    // Each id becomes its own single-entry map under USER_ID, so three resolved
                    // ids give three maps.
                    Map map = new HashMap();
                    map.put("USER_ID", user);
                    listMap.add(map);
                }
            }
        }
        return listMap;
    }
    /**
     * 根据角色编码获取当前用户组的角色
     * @param actRoleListMap
     * 角色
     * @param corpOrgId
     * 单位id
     * @return 用户列表
     */
    private List<String> getUserList(List<Map> actRoleListMap, String corpOrgId, Map variables) {
        // Only the first role row is used; any further rows returned for the same code are
        // ignored.
        Map actRoleMap = actRoleListMap.get(0);
        String roleRule = (String) actRoleMap.get("ROLE_TYPE");
        String roleCode = (String) actRoleMap.get("ROLE_CODE");
        List<String> userList = new ArrayList<String>();
        //直接人员用户
        if ("USERS".equals(roleRule)) {
            // Every rule row contributes its ROLE_VALUE as one user id; a ROLE_TYPE matching none
            // of the three branches leaves the list empty.
            List<Map> roleRules = activitiRoleRuleDao.getActRoleRuleByCode(roleCode);
            String[] users = ArrayUtils.toArray(roleRules, "ROLE_VALUE");
            userList = Arrays.asList(users);
        //直接角色
        } else if ("ROLE".equals(roleRule)) {
            List<Map> roleRules = activitiRoleRuleDao.getActRoleRuleByCode(roleCode);
            if (roleRules.size() > 0) {
                // Only the first rule row is read; its ROLE_VALUE is a role id whose staff are
                // looked up within corpOrgId and collected by STAFF_ID.
                Map roleRuleMap = roleRules.get(0);
                String roleId = (String) roleRuleMap.get("ROLE_VALUE");
                List<Map> userListMap = roleStaffService.queryStaffByRoleIdAndOrgId(roleId, corpOrgId);
                String[] users = ArrayUtils.toArray(userListMap, "STAFF_ID");
                userList = Arrays.asList(users);
            }
        //获取java逻辑
        } else if ("RULE".equals(roleRule)) {
            List<Map> roleRules = activitiRoleRuleDao.getActRoleRuleByCode(roleCode);
            if (roleRules.size() > 0) {
                Map roleRuleMap = roleRules.get(0);
                String classPath = (String) roleRuleMap.get("ROLE_VALUE");
                String classParam = (String) roleRuleMap.get("ROLE_PARAM");
                Map map = new HashMap();
                // Placeholders are written as #name#. For example, the text '{"org":"#orgId#"}'
                // with orgId=A1 splits into three pieces, and only orgId is found in variables,
                // giving '{"org":"A1"}'. Names absent from variables stay as written, and
                // variables must be non-null whenever the text contains #.
                if (StringUtil.isNotEmpty(classParam)) {
                    if (classParam.contains("#")) {
                        String[] replaceParams = classParam.split("#");
                        for (String param : replaceParams) {
                            if (null != variables.get(param)) {
                                classParam = classParam.replace("#" + param + "#", (String) variables.get(param));
                            }
                        }
                    }
                    // The first and last character are dropped before JSON parsing, so the example
                    // above parses as {"org":"A1"}. With no ROLE_PARAM, the rule class receives an
                    // empty map.
                    map = JsonUtil.getMapByJsonString(classParam.substring(1, classParam.length() - 1));
                }
                // The rule row's ROLE_VALUE names the class that computes users from the parameter
                // map, and only each result's user id is kept.
                List<ActivitiAuthUserParam> userParams = ActivitiUtils.getActivitiRoleRuleService(classPath).findUserByRule(map);
                List<String> users = new ArrayList<String>();
                for (ActivitiAuthUserParam param : userParams) {
                    users.add(param.getUserId());
                }
                userList = users;
            }
        }
        return userList;
    }
    /**
     * 根据角色编码获取当前用户组的角色
     * @param actRoleListMap
     * 角色
     * @param corpOrgId
     * 单位id
     * @return 用户列表
     */
    private List<String> getFilterUser(List<Map> actRoleListMap, String corpOrgId, Map variables) {
        Map actRoleMap = actRoleListMap.get(0);
        String filterClassPath = (String) actRoleMap.get("FILTER_CLASS");
        // The filter receives the unfiltered list plus the caller's variables, and the list
        // returned by execute replaces it; with no FILTER_CLASS the list is returned as is.
        List<String> userlist = getUserList(actRoleListMap, corpOrgId, variables);
        if (StringUtil.isNotEmpty(filterClassPath)) {
            userlist = ActivitiUtils.getActivitiFilterService(filterClassPath).createFilterData(userlist).setActivitVariables(variables).execute();
        }
        return userlist;
    }
    @Override
	public List<Map> queryRoleStaffByCorpId(String roleId, String corpOrgId) {
        return activitiRoleDao.queryRoleStaffByCorpId(roleId, corpOrgId);
    }
    @Override
	public List<Map> queryActivitiRole() {
    	return activitiRoleDao.queryActivitiRole();
    }
    
    @Override
	public List<Map> queryActivitiRole(String corpId) {
    	return activitiRoleDao.queryActivitiRole(corpId);
    }
    @Override
	public void addActivitiRole(ActRole actRole, ActRoleRule[] actRoleRules) {
    	// The role is wrapped as a one-element entity array for the generic save, then its rule
    	// rows are saved.
    	activitiRoleDao.save(new BaseEntity[]{actRole});
        activitiRoleRuleDao.save(actRoleRules);
    }
    @Override
	public void delActivitiRole(String id, String roleCode) {
    	// Rule rows are keyed by role code rather than role id, so both identifiers are needed to
    	// remove the pair.
    	activitiRoleDao.delActRoleById(id);
        activitiRoleRuleDao.delActivitiRoleRule(roleCode);
    }
    @Override
	public List<Map> queryActRoleByCode(String roleCode) {
        return activitiRoleDao.getActRoleByCode(roleCode);
    }
    @Override
	public List<Map> queryActRoleRuleByCode(String roleCode) {
        return activitiRoleRuleDao.getActRoleRuleByCode(roleCode);
    }
    @Override
	public ActRole queryActRoleById(String id) {
        return activitiRoleDao.queryActRoleById(id);
    }
    @Override
	public void updateActivitiRole(ActRole actRole, ActRoleRule[] actRoleRules) {
        // Old rules are deleted first by the role's code, then the role is updated. Passing null
        // rules therefore leaves the role with no rules at all.
        activitiRoleRuleDao.delActivitiRoleRule(actRole.getROLE_CODE());
        activitiRoleDao.update(new BaseEntity[]{actRole});
        if (actRoleRules != null) {
            activitiRoleRuleDao.save(actRoleRules);
        }
    }

}
