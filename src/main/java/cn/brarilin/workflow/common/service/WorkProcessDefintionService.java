/*
 * Declares listing process definitions for a modelKey as maps and building a string path from
 * pdid, ipath and mkey.
 */
package cn.brarilin.workflow.common.service;

import java.util.List;
import java.util.Map;

public interface WorkProcessDefintionService {
	public List<Map> findAllProcessDefintion(String modelKey);

	public String getZipFilePath(String pdid, String ipath, String mkey);
}
