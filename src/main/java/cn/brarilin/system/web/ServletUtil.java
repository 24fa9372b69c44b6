package cn.brarilin.system.web;

import cn.brarilin.system.entity.UserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The signed-in user of the current request: the {@link UserInfo} in the HTTP session under
 * {@link #SESSION_USER}. Outside a request, or when nobody is signed in, there is no user: the
 * user and ids are null and the unit code is empty.
 */
public class ServletUtil {

    /** The session attribute that holds the signed-in {@link UserInfo}. */
    public static final String SESSION_USER = "currentUser";

    public static UserInfo getSessionCurrentUser() {
        return getSessionUser(RequestContext.getContext().getRequest());
    }

    /** The user signed in to the session of this request; null without one. */
    public static UserInfo getSessionUser(HttpServletRequest request) {
        HttpSession session = request == null ? null : request.getSession(false);
        Object user = session == null ? null : session.getAttribute(SESSION_USER);
        return user instanceof UserInfo ? (UserInfo) user : null;
    }

    public static String getCurrentUserId() {
        UserInfo user = getSessionCurrentUser();
        return user == null ? null : user.getID();
    }

    public static String getCurrentCorpOrgId() {
        UserInfo user = getSessionCurrentUser();
        return user == null ? null : user.getCORP_ORG_ID();
    }

    public static String getCurrentOrgUnitId() {
        UserInfo user = getSessionCurrentUser();
        return user == null ? null : user.getORG_UNIT_ID();
    }

    public static String getCurrentUnitCode() {
        UserInfo user = getSessionCurrentUser();
        return user == null || user.getUNIT_CODE() == null ? "" : user.getUNIT_CODE();
    }

}
