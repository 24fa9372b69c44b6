/*
 * JPA entity mapped to table ACT_CONFIG_MODULE that describes one module by type, name, icon class
 * and sort order, each read and written through plain getters and setters.
 */
package cn.brarilin.workflow.activimpl.entity;

import cn.brarilin.system.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ACT_CONFIG_MODULE")
public class WorkConfigModule extends BaseEntity {

	private static final long serialVersionUID = 1L;
	
	// 模块类型
	private String MODULE_TYPE;
	
	// 模块名称
	private String MODULE_NAME;
	
	// 模块图标
	private String ICON_CLASS;
	
	// 排序
	private Integer ORDER_S;

	public String getMODULE_TYPE() {
		return MODULE_TYPE;
	}

	public void setMODULE_TYPE(String mODULE_TYPE) {
		MODULE_TYPE = mODULE_TYPE;
	}

	public String getMODULE_NAME() {
		return MODULE_NAME;
	}

	public void setMODULE_NAME(String mODULE_NAME) {
		MODULE_NAME = mODULE_NAME;
	}

	public String getICON_CLASS() {
		return ICON_CLASS;
	}

	public void setICON_CLASS(String iCON_CLASS) {
		ICON_CLASS = iCON_CLASS;
	}

	/**
	 * ORDER_S is a nullable Integer; a module with no order set returns null here.
	 */
	public Integer getORDER_S() {
		return ORDER_S;
	}

	public void setORDER_S(Integer oRDER_S) {
		ORDER_S = oRDER_S;
	}

}
