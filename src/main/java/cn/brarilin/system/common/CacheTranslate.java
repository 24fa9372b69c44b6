package cn.brarilin.system.common;

import cn.brarilin.system.service.IUserInfoExtService;
import cn.brarilin.system.web.SpringInit;

import java.util.HashMap;
import java.util.Map;

/**
 * Translates a user id into text: {@code HR_STAFF_INFO} gives the staff name,
 * {@code USER_MOBILE} the mobile number, {@code USER_MAIL} the mail address. Staff rows are
 * cached in {@link DataCacheUtil}; unknown types, ids and empty fields give null.
 */
public class CacheTranslate {

    private static final String CACHE = "HR_STAFF_INFO_ROW_";
    private static final Map<String, String> COLUMNS = new HashMap<String, String>();

    static {
        COLUMNS.put("HR_STAFF_INFO", "NAME");
        COLUMNS.put("USER_MOBILE", "MOBILE");
        COLUMNS.put("USER_MAIL", "MAIL");
    }

    public static String getTranslateCache(String type, String key) {
        String column = COLUMNS.get(type);
        if (column == null || key == null) {
            return null;
        }
        Map staff = (Map) DataCacheUtil.getData(CACHE, key);
        if (staff == null) {
            staff = SpringInit.getBean(IUserInfoExtService.class).queryStaffInfoByUserId(key);
            DataCacheUtil.putData(CACHE, key, staff);
        }
        return staff == null ? null : (String) staff.get(column);
    }

}
