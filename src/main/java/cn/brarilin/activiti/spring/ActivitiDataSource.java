/*
 * Routes the Activiti engine's connections by returning, on each lookup, the Activiti data source
 * name held for the current thread in DBContextHolder, so the database is chosen when the
 * connection is requested.
 */
package cn.brarilin.activiti.spring;

import cn.brarilin.system.common.DBContextHolder;
import cn.brarilin.system.common.DynamicDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定制Activiti数据源，用于根据数据源名称切换到对应的数据库
 *
 */

public class ActivitiDataSource extends DynamicDataSource {
	
	private Logger logger = LoggerFactory.getLogger(ActivitiDataSource.class);

	/**
	 * 以当前线程的Activiti数据源名称作为查找键
	 */
	@Override
	protected Object determineCurrentLookupKey() {
		String activitiName = DBContextHolder.getActName();
		logger.info("activitiName is:" + activitiName);
		if(activitiName.startsWith("db4")){
			logger.info("activitiName just is:" + activitiName);
		}
		return activitiName;
	}

}
