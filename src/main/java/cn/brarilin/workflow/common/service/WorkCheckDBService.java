/*
 * Declares a single check with no arguments and no result, so it is called only for its side
 * effects.
 */
package cn.brarilin.workflow.common.service;

public interface WorkCheckDBService {
	void checkDataType(); // 检查数据库数据，为业务数据库定义时候判断字段type 类型。
}
