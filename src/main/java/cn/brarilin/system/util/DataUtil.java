package cn.brarilin.system.util;

import cn.brarilin.workflow.common.util.CommonUuidGenerator;

/**
 * New row ids (digits only, so they also serve as file names) and a string test.
 */
public class DataUtil {

    public static String generateID() {
        return CommonUuidGenerator.generateID();
    }

    public static boolean isNotEmpty(String text) {
        return StringUtil.isNotEmpty(text);
    }

}
