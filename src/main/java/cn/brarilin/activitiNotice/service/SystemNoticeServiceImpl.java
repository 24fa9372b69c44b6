/*
 * Keeps stored to-do notices in step with the messages users receive. The two run methods save one
 * SystemNotice per recipient and push a to-do message for each; the three delete overloads copy
 * each matched notice to history, delete it and push a handled message. Both paths take the sender
 * or handler and the corporate organisation from the current session through ServletUtil. The
 * query methods pass straight through to SystemNoticeDao.
 */
package cn.brarilin.activitiNotice.service;

import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.activitiNotice.dao.SystemNoticeDao;
import cn.brarilin.activitiNotice.dao.SystemNoticeHisDao;
import cn.brarilin.activitiNotice.entity.SystemNotice;
import cn.brarilin.activitiNotice.entity.SystemNoticeHis;
import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.entity.BaseEntity;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.ServletUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SystemNoticeServiceImpl implements SystemNoticeService {

	@Autowired
	private SystemNoticeDao systemNoticeDao;
	
	@Autowired
	private SystemNoticeHisDao systemNoticeHisDao;
	
	@Autowired
	private NotificationService messageService;
	
	@Override
	public void runSystemNotice(String type,String typeName,String title,String workKey,
			String businessKey,String url,String[] toUser) {
		
		// Each recipient gets a separate row and message; an empty array does nothing. title is
		// reassigned when shortened, so later recipients reuse the already shortened text.
		for(String user:toUser){
			SystemNotice systemNotice = new SystemNotice();
			systemNotice.setBUSINESSKEY(businessKey);
			systemNotice.setCREATE_TIME(new Date());
			systemNotice.setNAME(typeName);
			systemNotice.setSTAFF_ID(user);
			try {
				// Decoding the GBK bytes as ISO-8859-1 gives one char per byte, so length() counts
				// GBK bytes. Over 150 bytes, the first 145 are kept and ... is appended: a title
				// of 100 Chinese characters is 200 bytes and becomes its first 145 bytes plus ....
				// If encoding throws, the title stays as given.
				if(StringUtil.isNotEmpty(title) && new String(title.getBytes("GBK"),"iso-8859-1").length()>150){
					String str1 = new String(title.getBytes("GBK"),"iso-8859-1");
					title = new String(str1.substring(0, 145).getBytes("iso-8859-1"),"GBK")+"...";
				}
			} catch (Exception e) {
			}
			
			systemNotice.setTITLE(title);
			systemNotice.setTYPE(type);
			systemNotice.setURL(url);
			systemNotice.setWORKKEY(workKey);
			systemNotice.setCORP_ORG_ID(ServletUtil.getCurrentCorpOrgId());
			systemNoticeDao.save(new BaseEntity[]{systemNotice});
			
			// The quick-menu entry for workKey only shapes the message text: a non-empty typeName
			// takes precedence, then the menu name, and with neither the generic to-do text is
			// sent.
			WorkFlowQuickMenuParam menu = CacheActiviti.getWorkFlowQuickMenu(workKey);
			
			//发送系统消息内容
			String content = "您有一条任务待处理";
			if(StringUtil.isNotEmpty(typeName)){
				content = "您有一条“"+typeName+"”待处理";
			}else if(menu!=null){
				content = "您有一条“"+menu.getName()+"”待处理";
			}
			// The sender is the current session user; the recipient is this loop's user.
			messageService.sendTodoMessage(user, ServletUtil.getSessionCurrentUser().getID(), type, content, url, typeName);
			
		}
		
	}
	@Override
	public void runSystemNoticeWithNotEmail(String type,String typeName,String title,String workKey,
			String businessKey,String url,String[] toUser) {
		
		for(String user:toUser){
			SystemNotice systemNotice = new SystemNotice();
			systemNotice.setBUSINESSKEY(businessKey);
			systemNotice.setCREATE_TIME(new Date());
			systemNotice.setNAME(typeName);
			systemNotice.setSTAFF_ID(user);
			try {
				if(StringUtil.isNotEmpty(title) && new String(title.getBytes("GBK"),"iso-8859-1").length()>150){
					String str1 = new String(title.getBytes("GBK"),"iso-8859-1");
					title = new String(str1.substring(0, 145).getBytes("iso-8859-1"),"GBK")+"...";
				}
			} catch (Exception e) {
			}
			systemNotice.setTITLE(title);
			systemNotice.setTYPE(type);
			systemNotice.setURL(url);
			systemNotice.setWORKKEY(workKey);
			systemNotice.setCORP_ORG_ID(ServletUtil.getCurrentCorpOrgId());
			systemNoticeDao.save(new BaseEntity[]{systemNotice});
			
			// Same as runSystemNotice except the message content is always empty, so no quick-menu
			// lookup is made.
			messageService.sendTodoMessage(user, ServletUtil.getSessionCurrentUser().getID(), type, "", url, typeName);
			
		}
		
	}
	@Override
	public void deleteSystemNotice(String noticeId) {
		
		// An unknown ID is ignored. The history row records the current session user as
		// HANDLE_USER and a fresh CREATE_TIME rather than the notice's own.
		SystemNotice systemNotice = systemNoticeDao.queryNoticeById(noticeId);
		if(systemNotice!=null){
			
			SystemNoticeHis systemNoticeHis = new SystemNoticeHis();
			systemNoticeHis.setBUSINESSKEY(systemNotice.getBUSINESSKEY());
			systemNoticeHis.setCREATE_TIME(new Date());
			systemNoticeHis.setHANDLE_USER(ServletUtil.getSessionCurrentUser().getID());
			systemNoticeHis.setNAME(systemNotice.getNAME());
			systemNoticeHis.setSTAFF_ID(systemNotice.getSTAFF_ID());
			systemNoticeHis.setTITLE(systemNotice.getTITLE());
			systemNoticeHis.setTYPE(systemNotice.getTYPE());
			systemNoticeHis.setURL(systemNotice.getURL());
			systemNoticeHis.setWORKKEY(systemNotice.getWORKKEY());
			systemNoticeHis.setCORP_ORG_ID(ServletUtil.getCurrentCorpOrgId());
			systemNoticeHisDao.save(new BaseEntity[]{systemNoticeHis});
			
			// History is saved before the live row is deleted, and only then is the original
			// recipient told that the handling user dealt with the to-do.
			systemNoticeDao.delete(new String[]{systemNotice.getID()});
			
			messageService.sendHandleTodoMessage(systemNotice.getSTAFF_ID(), systemNoticeHis.getHANDLE_USER(), systemNoticeHis.getTYPE(), systemNotice.getURL());
			
		}
		
	}
	@Override
	public void deleteSystemNotice(String type,String businessKey) {
		
		// Every notice of this type and business key is moved to history, each with its own
		// handled message to its staff member.
		List<SystemNotice> lists = systemNoticeDao.querySystemNotice(type,businessKey);
		for(SystemNotice systemNotice:lists){
			
			SystemNoticeHis systemNoticeHis = new SystemNoticeHis();
			systemNoticeHis.setBUSINESSKEY(systemNotice.getBUSINESSKEY());
			systemNoticeHis.setCREATE_TIME(new Date());
			systemNoticeHis.setHANDLE_USER(ServletUtil.getSessionCurrentUser().getID());
			systemNoticeHis.setNAME(systemNotice.getNAME());
			systemNoticeHis.setSTAFF_ID(systemNotice.getSTAFF_ID());
			systemNoticeHis.setTITLE(systemNotice.getTITLE());
			systemNoticeHis.setTYPE(systemNotice.getTYPE());
			systemNoticeHis.setURL(systemNotice.getURL());
			systemNoticeHis.setWORKKEY(systemNotice.getWORKKEY());
			systemNoticeHis.setCORP_ORG_ID(ServletUtil.getCurrentCorpOrgId());
			systemNoticeHisDao.save(new BaseEntity[]{systemNoticeHis});
			
			systemNoticeDao.delete(new String[]{systemNotice.getID()});
			
			messageService.sendHandleTodoMessage(systemNotice.getSTAFF_ID(), systemNoticeHis.getHANDLE_USER(), systemNoticeHis.getTYPE(), systemNotice.getURL());
			
		}
		
	}
	
	@Override
	public void deleteSystemNotice(String type,String businessKey, String staffId) {
		
		List<SystemNotice> lists = systemNoticeDao.querySystemNotice(type,businessKey);
		for(SystemNotice systemNotice:lists){
			// Only the given staff member's notices are moved; others with the same type and
			// business key stay live.
			if(systemNotice.getSTAFF_ID().equals(staffId)){
				
				SystemNoticeHis systemNoticeHis = new SystemNoticeHis();
				systemNoticeHis.setBUSINESSKEY(systemNotice.getBUSINESSKEY());
				systemNoticeHis.setCREATE_TIME(new Date());
				systemNoticeHis.setHANDLE_USER(ServletUtil.getSessionCurrentUser().getID());
				systemNoticeHis.setNAME(systemNotice.getNAME());
				systemNoticeHis.setSTAFF_ID(systemNotice.getSTAFF_ID());
				systemNoticeHis.setTITLE(systemNotice.getTITLE());
				systemNoticeHis.setTYPE(systemNotice.getTYPE());
				systemNoticeHis.setURL(systemNotice.getURL());
				systemNoticeHis.setWORKKEY(systemNotice.getWORKKEY());
				systemNoticeHis.setCORP_ORG_ID(ServletUtil.getCurrentCorpOrgId());
				systemNoticeHisDao.save(new BaseEntity[]{systemNoticeHis});
				
				systemNoticeDao.delete(new String[]{systemNotice.getID()});
				messageService.sendHandleTodoMessage(systemNotice.getSTAFF_ID(), systemNoticeHis.getHANDLE_USER(), systemNoticeHis.getTYPE(), systemNotice.getURL());
			}
		}
		
	}

	@Override
	public List<Map> querySystemNotice(String type) {
		// Passes straight through to the DAO, which returns rows as maps.
		return systemNoticeDao.queryNoticeByType(type);
	}
	@Override
	public List<Map> queryNoticeCountByUserId(String userId) {
		return systemNoticeDao.queryNoticeCountByUserId(userId);
	}

	@Override
	public List<Map> queryNoticeCountByUserIdAndType(String userId,
			String type) {
		return systemNoticeDao.queryNoticeCountByUserIdAndType(userId, type);
	}

}
