/*
 * Runs ActivitiUtils.checkDataType only when system.envrionment is configured as "dev"; any other
 * value, or none, makes the check do nothing.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.activiti.util.ActivitiUtils;
import cn.brarilin.system.common.CacheConfig;

public class ActivtiCheckDBServiceImpl implements ActivtiCheckDBService{

	@Override
	public void checkDataType() {
		//判断是否是开发环境
		if ("dev".equals(CacheConfig.getSyetemConfigValue("system.envrionment"))) {
			ActivitiUtils.checkDataType();
		}
	}

}
