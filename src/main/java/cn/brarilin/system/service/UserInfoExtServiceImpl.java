package cn.brarilin.system.service;

import cn.brarilin.system.common.WorkFlowJdbcDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * {@link IUserInfoExtService} over the platform tables.
 */
@Service
public class UserInfoExtServiceImpl implements IUserInfoExtService {

    @Autowired
    private WorkFlowJdbcDao jdbc;

    @Override
    public List queryOrgUnitById(String[] orgUnitIds) {
        if (orgUnitIds == null || orgUnitIds.length == 0) {
            return new ArrayList();
        }
        String marks = String.join(",", Collections.nCopies(orgUnitIds.length, "?"));
        return StringRows.query(jdbc, "SELECT ID, NAME, UNIT_CODE, CHARGE_MAN, FATHER_ORG_ID FROM HR_ORG_UNIT"
                + " WHERE ID IN (" + marks + ")", (Object[]) orgUnitIds);
    }

    @Override
    public Map queryStaffInfoByUserId(String userId) {
        List<Map> rows = StringRows.query(jdbc, "SELECT S.ID, S.NAME, S.MOBILE, S.MAIL, S.ORG_UNIT_ID, S.CORP_ORG_ID,"
                + " O.UNIT_CODE FROM HR_STAFF_INFO S LEFT JOIN HR_ORG_UNIT O ON O.ID = S.ORG_UNIT_ID WHERE S.ID = ?", userId);
        return rows.isEmpty() ? null : rows.get(0);
    }

}
