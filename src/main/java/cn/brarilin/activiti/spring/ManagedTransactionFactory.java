/*
 * Picks the MyBatis transaction for each session: a Spring-backed ManagedTransaction that does not
 * close its connection when the thread's DBContext marks a local source, otherwise the default
 * managed transaction.
 */
package cn.brarilin.activiti.spring;

import cn.brarilin.system.common.DBContext;

import javax.sql.DataSource;

import org.apache.ibatis.session.TransactionIsolationLevel;
import org.apache.ibatis.transaction.Transaction;

/**
 * ManagedTransaction的工厂类
 */
public class ManagedTransactionFactory extends org.apache.ibatis.transaction.managed.ManagedTransactionFactory {

	@Override
	public Transaction newTransaction(DataSource ds, TransactionIsolationLevel level, boolean autoCommit) {
		if (DBContext.getContext().isIslocalSource()) {
			return new ManagedTransaction(ds, level, false);
		} else {
			return super.newTransaction(ds, level, autoCommit);
		}
	}
}
