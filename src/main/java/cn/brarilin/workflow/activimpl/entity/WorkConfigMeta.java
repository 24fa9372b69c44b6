/*
 * JPA entity mapped to table ACT_CONFIG_META that describes one configuration item: its key,
 * display name and description, sort order, input widget type and a JSON list of allowed values.
 * TYPE and UI_TYPE start with default values that the setters may replace.
 */
package cn.brarilin.workflow.activimpl.entity;

import cn.brarilin.system.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ACT_CONFIG_META")
public class WorkConfigMeta extends BaseEntity {
	
	private static final long serialVersionUID = 1L;

	// 项目类型
	private String TYPE = "workflowExecutionConfig";
	
	// 项目key键，api标识
	private String ITEM_KEY;
	
	// 项目名称，界面显示
	private String ITEM_NAME;

	// 项目描述，界面显示
	private String ITEM_DESC;
	
	// 排序
	private Integer ORDER_S;
	
	// 表单类型
	private String UI_TYPE = "singleInput";
	
	// 所有备选值配置，json格式（例如checkbox、下拉）
	private String VALUE_CONFIG;

	
	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public String getITEM_KEY() {
		return ITEM_KEY;
	}

	public void setITEM_KEY(String iTEM_KEY) {
		ITEM_KEY = iTEM_KEY;
	}

	public String getITEM_NAME() {
		return ITEM_NAME;
	}

	public void setITEM_NAME(String iTEM_NAME) {
		ITEM_NAME = iTEM_NAME;
	}

	public String getITEM_DESC() {
		return ITEM_DESC;
	}

	public void setITEM_DESC(String iTEM_DESC) {
		ITEM_DESC = iTEM_DESC;
	}

	/**
	 * ORDER_S is an Integer, not an int, so it can be null, and any sort by it must handle a
	 * missing order.
	 */
	public Integer getORDER_S() {
		return ORDER_S;
	}

	public void setORDER_S(Integer oRDER_S) {
		ORDER_S = oRDER_S;
	}

	/**
	 * Returns singleInput on a new instance until setUI_TYPE replaces it; setting null removes the
	 * default.
	 */
	public String getUI_TYPE() {
		return UI_TYPE;
	}

	public void setUI_TYPE(String uI_TYPE) {
		UI_TYPE = uI_TYPE;
	}

	public String getVALUE_CONFIG() {
		return VALUE_CONFIG;
	}

	public void setVALUE_CONFIG(String vALUE_CONFIG) {
		VALUE_CONFIG = vALUE_CONFIG;
	}
}
