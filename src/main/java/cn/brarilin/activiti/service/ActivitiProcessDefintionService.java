/*
 * Contract for listing the process templates visible to the current tenant.
 */
package cn.brarilin.activiti.service;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface ActivitiProcessDefintionService {

	/**
	 * 获取流程模板列表(包括部门自有和总部公共)
	 * 
	 * @return
	 */
	List<Map> findAllProcessDefintion();
	 
}
