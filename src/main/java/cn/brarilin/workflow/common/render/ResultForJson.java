/*
 * Carries one response payload plus status, message and paging fields as public mutable fields;
 * success starts true and isDivPage starts false.
 */
package cn.brarilin.workflow.common.render;

import java.util.Map;

public class ResultForJson implements Cloneable {

	public boolean success = true;
	public Object data;
	@SuppressWarnings("rawtypes")
	public Map otherData;
	public String code;
	public String info;
	public boolean isDivPage = false;
	public int currentPage;
	public int pageSize;
	public long totalCount;

	public ResultForJson() {
		super();
	}

	public ResultForJson(Object data) {
		super();
		this.data = data;
	}

}
