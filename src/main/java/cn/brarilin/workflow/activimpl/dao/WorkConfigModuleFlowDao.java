/*
 * Declares the save, update, delete and lookup operations for WorkConfigModuleFlow records, with
 * every lookup returning rows as column-name maps.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.workflow.activimpl.entity.WorkConfigModuleFlow;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface WorkConfigModuleFlowDao {

    public WorkConfigModuleFlow saveBean(WorkConfigModuleFlow bean);

    public WorkConfigModuleFlow updateBean(WorkConfigModuleFlow bean);

    public Integer deleteBean(String... ids);

    public Map<String, Object> getModuleFlow(String id);

    /**
     * Takes the id of the owning module, not a flow id, and returns all flows under it.
     */
    public List<Map> getModuleFlowList(String moduleId);

    public List<Map> getAllModuleFlowList();
}
