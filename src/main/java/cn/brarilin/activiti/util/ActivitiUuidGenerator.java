/*
 * Builds each Activiti ID from a DataUtil-generated ID, a hyphen and the current unit code forced
 * to six characters.
 */
package cn.brarilin.activiti.util;

import cn.brarilin.system.util.DataUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.ServletUtil;

import org.activiti.engine.impl.cfg.IdGenerator;

public class ActivitiUuidGenerator implements IdGenerator {
	@Override
	public String getNextId() {
		// 单位编码统一为6位：截断或补0
		String unitCode = ServletUtil.getCurrentUnitCode();
		// For example, an empty code gives "000000", "1234567" becomes "123456", and "12" becomes
		// "120000".
		if (StringUtil.isEmpty(unitCode)) {
			unitCode = "000000";
		} else if (unitCode.length() > 6) {
			unitCode = unitCode.substring(0, 6);
		} else if (unitCode.length() < 6) {
			while (unitCode.length() < 6) {
				unitCode = unitCode + "0";
			}
		}
		return DataUtil.generateID() + "-" + unitCode;
	}
}
