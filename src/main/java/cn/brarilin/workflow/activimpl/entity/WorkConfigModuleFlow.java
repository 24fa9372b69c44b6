/*
 * JPA entity mapped to table ACT_CONFIG_MODULE_FLOW that describes one workflow under a module: a
 * MODULE_ID string pointing at the module, the flow name, key, icon and sort order, and the keys
 * of any sub-workflows it includes. The module link is an id value, not an object reference.
 */
package cn.brarilin.workflow.activimpl.entity;

import cn.brarilin.system.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ACT_CONFIG_MODULE_FLOW")
public class WorkConfigModuleFlow extends BaseEntity {

	private static final long serialVersionUID = 1L;

	// 模块外键
	private String MODULE_ID;

	// 工作流名称
	private String FLOW_NAME;

	// 工作流key，唯一识别
	private String FLOW_KEY;

	// 工作流图标
	private String ICON_CLASS;

	// 工作流排序
	private Integer ORDER_S;

	// 包含子工作流的keys，用分隔符隔开
	// 默认没有子工作流，为空
	private String INCLUDE_FLOWS_KEYS;

	public String getMODULE_ID() {
		return MODULE_ID;
	}

	public void setMODULE_ID(String mODULE_ID) {
		MODULE_ID = mODULE_ID;
	}

	public String getFLOW_NAME() {
		return FLOW_NAME;
	}

	public void setFLOW_NAME(String fLOW_NAME) {
		FLOW_NAME = fLOW_NAME;
	}

	/**
	 * Nothing in this class checks that FLOW_KEY is unique.
	 */
	public String getFLOW_KEY() {
		return FLOW_KEY;
	}

	public void setFLOW_KEY(String fLOW_KEY) {
		FLOW_KEY = fLOW_KEY;
	}

	public String getICON_CLASS() {
		return ICON_CLASS;
	}

	public void setICON_CLASS(String iCON_CLASS) {
		ICON_CLASS = iCON_CLASS;
	}

	public Integer getORDER_S() {
		return ORDER_S;
	}

	public void setORDER_S(Integer oRDER_S) {
		ORDER_S = oRDER_S;
	}

	/**
	 * Returns the keys as one unsplit String; callers split it themselves.
	 */
	public String getINCLUDE_FLOWS_KEYS() {
		return INCLUDE_FLOWS_KEYS;
	}

	public void setINCLUDE_FLOWS_KEYS(String iNCLUDE_FLOWS_KEYS) {
		INCLUDE_FLOWS_KEYS = iNCLUDE_FLOWS_KEYS;
	}

}
