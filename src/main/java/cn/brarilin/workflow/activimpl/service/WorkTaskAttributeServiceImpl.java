/*
 * Stores and reads per-task action settings for a process, where each row holds a task key
 * (TAKS_DEF_KEY), an ACTION and a STATE. All storage goes through WorkTaskAttributeDao, and the
 * getters reshape the DAO's row maps into lookup maps. sava saves all rows in one batch, then
 * writes the enabled actions into WorkCache, so later flag lookups read the cache and not the
 * database.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.workflow.activimpl.dao.WorkTaskAttributeDao;
import cn.brarilin.workflow.activimpl.entity.TaskAttribute;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.common.service.WorkTaskAttributeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkTaskAttributeServiceImpl implements WorkTaskAttributeService {
    @Autowired
    private WorkTaskAttributeDao workTaskAttributeDao;
    /**
     * Saves one row per map for the process, then replaces the cached attribute map for it. Only
     * the exact string "TRUE" is put in the cache, so a map with no STATE does not count as set
     * here.
     */
    @Override
    public void sava(String processId, List<Map> listMap, String orgUnitId) {
        int i = 0;
        // The array is sized to the input, and i fills it in input order, one TaskAttribute per
        // map.
        TaskAttribute[] list = new TaskAttribute[listMap.size()];
        Map att = new HashMap();
        for (Map map : listMap) {
            TaskAttribute taskAttribute = new TaskAttribute();
            taskAttribute.setPROCESS_ID(processId);
            taskAttribute.setACTION((String) map.get("ACTION"));
            taskAttribute.setTAKS_DEF_KEY((String) map.get("TAKS_DEF_KEY"));
            taskAttribute.setSTATE((String) map.get("STATE"));
            taskAttribute.setCORP_ORG_ID(orgUnitId);
            list[i++] = taskAttribute;
            // Only enabled actions go into the cache map, joined with '#' under their task key.
            // For example, (T1, batchApprove, TRUE) and then (T1, jointly, TRUE) give T1 ->
            // "batchApprove#jointly", the same format WorkCache.getTaskAtt rebuilds.
            if ("TRUE".equals((String) map.get("STATE"))) {
                if (att.get(map.get("TAKS_DEF_KEY")) != null) {
                    att.put(map.get("TAKS_DEF_KEY"),
                        att.get(map.get("TAKS_DEF_KEY")) + "#" + (String) map.get("ACTION"));
                } else {
                    att.put(map.get("TAKS_DEF_KEY"), (String) map.get("ACTION"));
                }
            }
        }
        // Saving comes before caching, so if the DAO call throws, the cache is left as it was.
        workTaskAttributeDao.save(list);
        // Replaces any earlier cached map for processId. If no row is TRUE, the map stored is
        // empty.
        WorkCache.putTaskAtt(processId, att);
    }

    @Override
    public void deleteTaskAtt(String processId) {
        workTaskAttributeDao.deleteTaskAtt(processId);
    }

    @Override
    public Map getTaskAttByProcessdefineId(String processId) {
        Map map = new HashMap();
        List<Map> attmap = workTaskAttributeDao.findTaskAtt(processId);
        if (attmap.size() > 0) {
            for (Map att : attmap) {
                // The key joins task and action with "&&": for example, "T1&&jointly" maps to that
                // row's STATE. A repeated pair keeps the last row's value.
                map.put(att.get("TAKS_DEF_KEY") + "&&" + att.get("ACTION"), att.get("STATE"));
            }
        }
        return map;
    }

    @Override
    public List<Map> getTaskAttMap(String processId) {
        return workTaskAttributeDao.findTaskAtt(processId);
    }

    @Override
    public Map getTaskAtt(String processId, String activityId) {
        List<Map> listmap = workTaskAttributeDao.getTaskAtt(processId, activityId);
        Map attmap = new HashMap();
        for (Map map : listmap) {
            // Keyed by ACTION alone, because the DAO query already narrows the rows to one
            // activity.
            attmap.put(map.get("ACTION"), map.get("STATE"));
        }
        return attmap;
    }

    @Override
    public List<Map> getApplySelectActivity(String processId) {
        return workTaskAttributeDao.getApplySelectActivity(processId);
    }

}
