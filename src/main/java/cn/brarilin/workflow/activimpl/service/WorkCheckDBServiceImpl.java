/*
 * Runs WorkUtils.checkDataType, the engine database data-type check, only when the configuration
 * value system.envrionment equals "dev". For any other value, or when the value is missing,
 * checkDataType does nothing.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.common.CacheConfig;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.common.service.WorkCheckDBService;

/**
 * <p>
 * 标题：WorkCheckDBServiceImpl
 * </p>
 * <p>
 * 功能描述：Activiti流程引擎 数据库数据类型检查 实现类
 * </p>
 */
public class WorkCheckDBServiceImpl implements WorkCheckDBService {

    @Override
    public void checkDataType() {
        // 在DEV环境 才跑这个方法
        if("dev".equals(CacheConfig.getSyetemConfigValue("system.envrionment"))) {
    	    WorkUtils.checkDataType();
        }
    }

}
