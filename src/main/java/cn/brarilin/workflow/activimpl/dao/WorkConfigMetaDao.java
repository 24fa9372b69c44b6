/*
 * Declares save, update and delete of WorkConfigMeta beans, plus lookups of one entry by id as a
 * column map and of entries by type and item key.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.workflow.activimpl.entity.WorkConfigMeta;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface WorkConfigMetaDao {
    public WorkConfigMeta saveBean(WorkConfigMeta bean);

    public WorkConfigMeta updateBean(WorkConfigMeta bean);

    public Integer deleteBean(String... keys);

    Map<String,Object> getConfigMeta(String id);

    public List<Map> getConfigMetaList(String type, String itemKey);
}
