package cn.brarilin.system.common;

/**
 * A checked business exception. Only named in {@code throws} clauses; business errors are raised
 * as {@link BaseRuningTimeException}.
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = 1L;

}
