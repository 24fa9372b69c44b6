/*
 * JPA entity mapped to table ACT_CONFIG_VALUE that holds the value set for one configuration item
 * within one workflow and one execution context. WORKFLOW_KEY, EXECUTION_CONTEXT_KEY and
 * CONFIG_ITEM_KEY together identify the setting, and CONFIG_ITEM_VALUE carries its value.
 */
package cn.brarilin.workflow.activimpl.entity;

import cn.brarilin.system.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ACT_CONFIG_VALUE")
public class WorkConfigValue extends BaseEntity {

	private static final long serialVersionUID = 1L;

	// 该工作流key
	private String WORKFLOW_KEY;

	// 执行上下文key，例如子任务实例id、子工作流的flow_key
	private String EXECUTION_CONTEXT_KEY;

	// 配置项key，即API标识
	private String CONFIG_ITEM_KEY;

	// 配置项实际值
	private String CONFIG_ITEM_VALUE;

	public String getWORKFLOW_KEY() {
		return WORKFLOW_KEY;
	}

	public void setWORKFLOW_KEY(String wORKFLOW_KEY) {
		WORKFLOW_KEY = wORKFLOW_KEY;
	}

	public String getEXECUTION_CONTEXT_KEY() {
		return EXECUTION_CONTEXT_KEY;
	}

	public void setEXECUTION_CONTEXT_KEY(String eXECUTION_CONTEXT_KEY) {
		EXECUTION_CONTEXT_KEY = eXECUTION_CONTEXT_KEY;
	}

	public String getCONFIG_ITEM_KEY() {
		return CONFIG_ITEM_KEY;
	}

	public void setCONFIG_ITEM_KEY(String cONFIG_ITEM_KEY) {
		CONFIG_ITEM_KEY = cONFIG_ITEM_KEY;
	}

	/**
	 * The value is kept as a String, so numbers or lists must be parsed by the caller after
	 * reading.
	 */
	public String getCONFIG_ITEM_VALUE() {
		return CONFIG_ITEM_VALUE;
	}

	public void setCONFIG_ITEM_VALUE(String cONFIG_ITEM_VALUE) {
		CONFIG_ITEM_VALUE = cONFIG_ITEM_VALUE;
	}

}
