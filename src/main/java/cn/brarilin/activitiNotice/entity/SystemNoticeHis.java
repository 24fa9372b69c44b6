/*
 * Entity mapped to ACT_SYSTEM_NOTICE_HIS that inherits the SystemNotice fields and adds
 * HANDLE_USER. DBHelper walks superclasses, so an insert through it also writes the inherited
 * columns.
 */
package cn.brarilin.activitiNotice.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 已处理的系统待办通知：通知的内容加上处理人
 */
@Entity
@Table(name = "ACT_SYSTEM_NOTICE_HIS")
public class SystemNoticeHis extends SystemNotice {

    private static final long serialVersionUID = 1L;

    private String HANDLE_USER;

    public String getHANDLE_USER() {
        return HANDLE_USER;
    }

    public void setHANDLE_USER(String hANDLE_USER) {
        HANDLE_USER = hANDLE_USER;
    }

}
