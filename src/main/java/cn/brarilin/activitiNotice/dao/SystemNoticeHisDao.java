/*
 * Persistence for notice history, using only inherited BaseDao operations.
 */
package cn.brarilin.activitiNotice.dao;

import cn.brarilin.system.dao.BaseDao;

import org.springframework.stereotype.Service;

@Service
public interface SystemNoticeHisDao extends BaseDao{

}
