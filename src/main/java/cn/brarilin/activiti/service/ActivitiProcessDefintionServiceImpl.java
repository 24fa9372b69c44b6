/*
 * Filters all process definitions from the DAO down to the templates the current tenant may use,
 * choosing by TENANT_ID_ and KEY_.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.activiti.dao.ActivitiProcessDefintionDao;
import cn.brarilin.system.web.ServletUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivitiProcessDefintionServiceImpl implements ActivitiProcessDefintionService {

	@Autowired
	private ActivitiProcessDefintionDao activitiProcessDefintionDao;

	@Override
	public List<Map> findAllProcessDefintion() {
		List<Map> pdlist = activitiProcessDefintionDao.findAllProcessDefintion();
		List<Map> topList = new ArrayList<Map>(); // 顶级list

		List<Map> depList = new ArrayList<Map>(); // 部门级list

		List<Map> exportList = new ArrayList<Map>(); // 需要导出的list

		String copId = ServletUtil.getCurrentCorpOrgId();

		// Tenant "-1" sees only its own definitions.
		if ("-1".equals(copId)) {// 顶级租户
			for (Map pd : pdlist) {
				if (copId.equals(pd.get("TENANT_ID_"))) {
					exportList.add(pd);
				}
			}
		} else {
			// Other tenants get their own definitions first, then each "-1" definition whose KEY_
			// none of their own share. For example, own A with top-level A and B gives own A, then
			// top-level B. Rows of other tenants are dropped.
			for (Map pd : pdlist) {
				if (copId.equals(pd.get("TENANT_ID_"))) {
					depList.add(pd);
				} else if ("-1".equals(pd.get("TENANT_ID_"))) {
					topList.add(pd);
				}
			}
			exportList.addAll(depList);
			for (Map top : topList) {
				boolean isExists = false;
				for (Map dep : depList) {
					if (top.get("KEY_").equals(dep.get("KEY_"))) {
						isExists = true;
						break;
					}
				}
				if (! isExists) {
					exportList.add(top);
				}
			}
		}
		return exportList;
	}

}
