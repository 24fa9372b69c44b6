/*
 * Declares persistence for WorkConfigModule beans: save, update and delete by keys, reads of one
 * module by id or by type as a column map, and a read of all modules as rows.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.workflow.activimpl.entity.WorkConfigModule;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface WorkConfigModuleDao {

  public WorkConfigModule saveBean(WorkConfigModule bean);

  public WorkConfigModule updateBean(WorkConfigModule bean);

  public Integer deleteBean(String... keys);

  public Map<String, Object> getWorkConfigModule(String id);

  public Map<String, Object> getWorkConfigModuleByType(String type);

  public List<Map> getAllWorkConfigModuleList();
  
}
