/*
 * Lists the newest version of each process definition, per key and tenant, together with its
 * deployment time, using one raw SQL query against the engine's ACT_RE tables, ordered by key.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.activiti.dao.ActivitiProcessDefintionDao;
import cn.brarilin.system.common.SQLHelper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 描述：流程定义查询操作类
 */
@Service
public class WorkProcessDefintionDaoImpl implements WorkProcessDefintionDao, ActivitiProcessDefintionDao {

	@Override
	public List<Map> findAllProcessDefintion() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT RES.*,ARD.DEPLOY_TIME_ FROM ACT_RE_PROCDEF RES ");
		sb.append("LEFT JOIN ACT_RE_DEPLOYMENT ARD ON RES.DEPLOYMENT_ID_ = ARD.ID_ ");
		sb.append(",( ");
		// Finds the highest VERSION_ for each KEY_ and TENANT_ID_; joining back on all three keeps
		// a single row per pair, e.g. versions 1 to 3 of one key yield just version 3.
		sb.append("SELECT ARP.KEY_,MAX(ARP.VERSION_) VERSION_ ,ARP.TENANT_ID_ FROM ACT_RE_PROCDEF ARP GROUP BY ARP.KEY_ ,ARP.TENANT_ID_ ");
		sb.append(") PROCDEF   ");
		sb.append("WHERE PROCDEF.KEY_ = RES.KEY_ ");
		sb.append("AND PROCDEF.VERSION_ = RES.VERSION_  ");
		sb.append("AND PROCDEF.TENANT_ID_ = RES.TENANT_ID_ ");
		sb.append("ORDER BY RES.KEY_ ASC ");
		// The query takes no parameters, so an empty argument array is passed.
		SQLHelper helper = new SQLHelper(sb.toString(), new Object[0]);

		List list = helper.querySql();
		return list;
	}

}
