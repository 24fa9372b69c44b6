/*
 * Reads org units and staff rows through SQLHelper, joining each staff row to its org unit for
 * UNIT_CODE.
 */
package cn.brarilin.system.service;

import cn.brarilin.system.common.Expression;
import cn.brarilin.system.common.SQLHelper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * {@link IUserInfoExtService} over the platform tables.
 */
@Service
public class UserInfoExtServiceImpl implements IUserInfoExtService {

    @Override
    public List queryOrgUnitById(String[] orgUnitIds) {
        SQLHelper sqlHelper = new SQLHelper("SELECT ID, NAME, UNIT_CODE, CHARGE_MAN, FATHER_ORG_ID FROM HR_ORG_UNIT");
        // Limits rows to the given ids; unknown ids add no row.
        sqlHelper.addCondition(Expression.in("ID", orgUnitIds));
        return sqlHelper.querySql();
    }

    @Override
    public Map queryStaffInfoByUserId(String userId) {
        // LEFT JOIN keeps staff without a matching org unit, with UNIT_CODE null.
        List<Map> rows = new SQLHelper("SELECT S.ID, S.NAME, S.MOBILE, S.MAIL, S.ORG_UNIT_ID, S.CORP_ORG_ID,"
                + " O.UNIT_CODE FROM HR_STAFF_INFO S LEFT JOIN HR_ORG_UNIT O ON O.ID = S.ORG_UNIT_ID WHERE S.ID = ?", userId).querySql();
        // No match gives null, not an empty map.
        return rows.isEmpty() ? null : rows.get(0);
    }

}
