/*
 * Declares the check that compares business bean types with Activiti table data types.
 */
package cn.brarilin.activiti.service;

public interface ActivtiCheckDBService {

	/**
	 * 校验业务bean和activti表的数据类型是否一致
	 */
	public void checkDataType();
}
