/*
 * Notice lookups by id, by type, per-user counts and by type plus business key, added to the
 * generic save and delete operations of BaseDao.
 */
package cn.brarilin.activitiNotice.dao;

import cn.brarilin.activitiNotice.entity.SystemNotice;
import cn.brarilin.system.dao.BaseDao;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface SystemNoticeDao extends BaseDao{
	public SystemNotice queryNoticeById(String id);
	public List<Map> queryNoticeByType(String type);
	public List<Map> queryNoticeCountByUserId(String userId);
	public List<Map> queryNoticeCountByUserIdAndType(String userId,String type);
	public List<SystemNotice> querySystemNotice(String type,String businessKey);
}
