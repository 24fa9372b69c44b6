package cn.brarilin.system.param;

import java.io.Serializable;

/**
 * Base of parameter beans; business variables of this type are stored as their JSON.
 */
public class BaseParam implements Serializable {

    private static final long serialVersionUID = 1L;

}
