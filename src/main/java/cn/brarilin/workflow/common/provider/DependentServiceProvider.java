/*
 * Holds a single process-wide static reference to a QueryMyToDoBusinessTypeListDataFillService, so
 * code without injection can reach it through the static getter once some caller has registered it
 * with the setter.
 */
package cn.brarilin.workflow.common.provider;

import cn.brarilin.workflow.common.dependentservice.QueryMyToDoBusinessTypeListDataFillService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 依赖服务提供者通过此类进行获取
 */
public final class DependentServiceProvider {

	public final static Logger log = LoggerFactory.getLogger(DependentServiceProvider.class);

	/**
	 * Starts as null, so the getter returns null until the setter has been called; callers must
	 * make sure registration happens first.
	 */
	private static QueryMyToDoBusinessTypeListDataFillService queryMyToDoBusinessTypeListDataFillService = null;

	public static QueryMyToDoBusinessTypeListDataFillService getQueryMyToDoBusinessTypeListDataFillService() {
		return queryMyToDoBusinessTypeListDataFillService;
	}

	public static void setQueryMyToDoBusinessTypeListDataFillService(
			QueryMyToDoBusinessTypeListDataFillService queryMyToDoBusinessTypeListDataFillService) {
		DependentServiceProvider.queryMyToDoBusinessTypeListDataFillService = queryMyToDoBusinessTypeListDataFillService;
	}

}
