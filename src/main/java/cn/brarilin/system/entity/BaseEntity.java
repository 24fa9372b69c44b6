package cn.brarilin.system.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the persisted entities: the row id and the time the row was last written. Subclasses
 * carry {@code @Table}; each of their upper-case fields is a column of that table.
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ID;
    private Date UPDATE_TIME;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public Date getUPDATE_TIME() {
        return UPDATE_TIME;
    }

    public void setUPDATE_TIME(Date uPDATE_TIME) {
        UPDATE_TIME = uPDATE_TIME;
    }

}
