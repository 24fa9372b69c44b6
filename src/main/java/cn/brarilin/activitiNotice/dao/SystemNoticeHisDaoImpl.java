/*
 * Implements SystemNoticeHisDao entirely through operations inherited from BaseDaoImpl.
 */
package cn.brarilin.activitiNotice.dao;

import cn.brarilin.system.dao.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class SystemNoticeHisDaoImpl extends BaseDaoImpl implements SystemNoticeHisDao {

}
