/*
 * Declares comment lookups for a business record in a workflow: a single comment by task
 * definition key, optionally by user, a single comment by task id and user, or the full list.
 */
package cn.brarilin.workflow.activimpl.dao;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface WorkCommentDao {

    public Map getComment(String businessKey,String workKey,String taskKey);

    public Map getComment(String businessKey, String workKey, String taskKey, String userId);

    public Map getCommentByCondtion(String businessKey, String workKey, String taskId, String userId);

    public List<Map> getComments(String workKey, String businessKey);
}
