/*
 * On the first call, detects which database the Spring DataSource bean talks to and caches the
 * answer as a singleton holding a DbType. Detection borrows one connection through
 * DataSourceUtils, reads the product name from the connection metadata and releases the connection
 * whether or not this succeeds.
 */
package cn.brarilin.system.common;

import cn.brarilin.system.web.SpringInit;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * The business data source: its database type, named as Activiti names database types.
 */
public class DBContext {

    public enum DbType {
        H2, ORACLE, MYSQL, POSTGRES, MSSQL, DB2
    }

    private static DBContext context;

    private final DbType dbType;

    private DBContext(DbType dbType) {
        this.dbType = dbType;
    }

    /**
     * Synchronized so that concurrent first callers detect only once; a failed detection leaves
     * context null, so the next call tries again.
     */
    public static synchronized DBContext getContext() {
        if (context == null) {
            DataSource dataSource = SpringInit.getBean(DataSource.class);
            Connection connection = DataSourceUtils.getConnection(dataSource);
            try {
                String product = connection.getMetaData().getDatabaseProductName().toUpperCase();
                // Used when no prefix matches: a product reported as "XYZ DB" starts with no enum
                // name and stays ORACLE, while "PostgreSQL" upper-cases to POSTGRESQL and matches
                // POSTGRES.
                DbType found = DbType.ORACLE;
                for (DbType type : DbType.values()) {
                    // Prefix match on the upper-cased product name; when several constants match,
                    // the later one in declaration order overwrites the earlier.
                    if (product.startsWith(type.name())) {
                        found = type;
                    }
                }
                context = new DBContext(found);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            } finally {
                // Released through DataSourceUtils, so a connection bound to the current Spring
                // transaction is not closed under it.
                DataSourceUtils.releaseConnection(connection, dataSource);
            }
        }
        return context;
    }

    public DbType getDbType() {
        return dbType;
    }

    /** The data source is the application's own, so Spring owns its connections. */
    public boolean isIslocalSource() {
        return true;
    }

}
