package cn.brarilin.system.util;

import cn.brarilin.system.web.SpringInit;

/**
 * Finds the implementation of a service interface: the Spring bean of that type.
 */
public class CnicFace {

    public static <T> T getInterfaceService(Class<T> type) {
        return SpringInit.getBean(type);
    }

}
