/*
 * Supplies Activiti ids as DataUtil.generateID(), a dash, and the current unit code fitted to six
 * characters.
 */
package cn.brarilin.workflow.activimpl.utils;

import cn.brarilin.system.util.DataUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.ServletUtil;

import org.activiti.engine.impl.cfg.IdGenerator;

/**
 * Title: WorkUuidGenerator
 *
 * Description:UuidGenerator
 */
public class WorkUuidGenerator implements IdGenerator {

    @Override
    public String getNextId() {
        String unitCode = ServletUtil.getCurrentUnitCode();
        if (StringUtil.isEmpty(unitCode)) {
            unitCode = "000000";
        } else {
            // Longer codes are cut ("ABCDEFGH" to "ABCDEF") and shorter ones right-padded ("12" to
            // "120000"); an empty code becomes "000000".
            if (unitCode.length() > 6) {
                unitCode = unitCode.substring(0, 6);
            } else if (unitCode.length() < 6) {
                for (; unitCode.length() < 6; ) {
                    unitCode = unitCode + "0";
                }
            }
        }
        return DataUtil.generateID() + "-" + unitCode;
    }

}
