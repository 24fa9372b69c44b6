/*
 * Declares persistence for WorkConfigValue records: single and batch saves, updates, deletes by
 * workflow key or by ids, and lookups filtered by workflow, execution context and item keys.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.workflow.activimpl.entity.WorkConfigValue;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface WorkConfigValueDao {
    public void saveBeans(WorkConfigValue... beans);

    public WorkConfigValue saveBean(WorkConfigValue bean);

    public WorkConfigValue updateBean(WorkConfigValue bean);

    /**
     * Calling deleteBean with one String argument binds to this overload, not the varargs one
     * below, so it deletes by workflow key.
     */
    public Integer deleteBean(String workflowKey);

    public Integer deleteBean(String... ids);

    public Map<String, Object> getConfigValue(String id);

    public List<Map> getAllWorkFlowKeys();

    public List<Map> getConfigValueList(String workflowKey, String exeContextKey, String itemKey);

}
