/*
 * Contract for sending to-do notices to several users, removing them while keeping a history copy,
 * and querying them, implemented by SystemNoticeServiceImpl.
 */
package cn.brarilin.activitiNotice.service;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface SystemNoticeService {
	//批量发送消息
	void runSystemNotice(String type,String typeName,
				String title,String workKey,
				String businessKey,String url,String[] toUser);
	//批量发送消息，消息内容为空
	void runSystemNoticeWithNotEmail(String type,String typeName,
			String title,String workKey,
			String businessKey,String url,String[] toUser);
	//删除消息
	void deleteSystemNotice(String noticeId);
	/**
	 * Removes every notice matching both type and business key, whichever staff member holds it.
	 */
	void deleteSystemNotice(String type,String businessKey);
	//只删除指定人员的消息
	void deleteSystemNotice(String type,String businessKey, String staffId);
	//查询消息
	List<Map> querySystemNotice(String type);
	List<Map> queryNoticeCountByUserId(String userId);
	List<Map> queryNoticeCountByUserIdAndType(String userId,String type);
	
}
