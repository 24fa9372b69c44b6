package cn.brarilin.system.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs exceptions that are handled and not passed on.
 */
public class LogUtil {

    private static final Logger LOG = LoggerFactory.getLogger(LogUtil.class);

    public static void logException(Exception e) {
        LOG.error(e.getMessage(), e);
    }

}
