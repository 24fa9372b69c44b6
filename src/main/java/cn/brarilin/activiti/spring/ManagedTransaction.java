/*
 * Takes MyBatis connections from Spring's DataSourceUtils, so a connection already bound to the
 * current Spring transaction is reused. ManagedTransactionFactory creates it with closeConnection
 * set to false.
 */
package cn.brarilin.activiti.spring;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.session.TransactionIsolationLevel;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

/**
 *MyBatis事务类型为MANAGED时使用，通过Spring的DataSourceUtils获取链接；
 *数据源为事务代理时使用其目标数据源。
 */
public class ManagedTransaction extends org.apache.ibatis.transaction.managed.ManagedTransaction {

	DataSource dataSource;

	public ManagedTransaction(DataSource ds, TransactionIsolationLevel level, boolean closeConnection) {
		super(ds, level, closeConnection);
		this.dataSource = ds;
	}

	@Override
	public Connection getConnection() throws SQLException {
		// A transaction-aware proxy is unwrapped to its target, so the lookup uses the same data
		// source key under which Spring binds the transaction's connection.
		if (dataSource instanceof TransactionAwareDataSourceProxy) {
			DataSource key = ((TransactionAwareDataSourceProxy) dataSource).getTargetDataSource();
			Connection con = DataSourceUtils.getConnection(key);
			return con;
		} else {
			Connection con = DataSourceUtils.getConnection(dataSource);
			return con;
		}
	}
}
