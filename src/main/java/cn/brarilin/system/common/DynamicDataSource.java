package cn.brarilin.system.common;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * A data source that routes each connection to one of several target data sources by a lookup
 * key the subclass supplies.
 */
public abstract class DynamicDataSource extends AbstractRoutingDataSource {

}
