/*
 * Declares a single lookup that takes a work key and a business key and returns its rows as raw
 * maps.
 */
package cn.brarilin.activiti.dao;

import java.util.List;
import java.util.Map;

/**
 * 审批意见查询；由 WorkCommentDaoImpl 实现
 */
public interface ActivitiCommentDao {

    public List<Map> getComments(String workKey, String businessKey);

}
