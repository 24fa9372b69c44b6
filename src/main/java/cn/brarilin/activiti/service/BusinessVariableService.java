/*
 * Declares how request parameters are split into engine and business variables, and how business
 * variables are saved, read back as name-to-text maps and deleted.
 */
package cn.brarilin.activiti.service;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public  interface BusinessVariableService {
    public Map  splitVaribleMap(String processDefinitionId, Map paramMap);
    public void  saveBusVarible(Map busMap);
    public Map queryBusKeyAndValue(String bussineKey,String workKey);
    public Map queryBusVariByTaskId(String taskId);
    public Map findTaskVariables(String businessKey);
    public void deleteVariables(String businessKey);
}
