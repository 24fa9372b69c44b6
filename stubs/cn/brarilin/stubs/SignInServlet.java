// Stand-in for the platform's sign-in: no password, no single sign-on; it trusts the user id given.
package cn.brarilin.stubs;

import cn.brarilin.system.entity.UserInfo;
import cn.brarilin.system.service.IUserInfoExtService;
import cn.brarilin.system.web.ServletUtil;
import cn.brarilin.system.web.SpringInit;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.util.ResponseUtils;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * {@code /login?userId=...}: signs the staff member of HR_STAFF_INFO with that id in to the HTTP
 * session, where {@link ServletUtil} finds him, and answers his staff row as JSON; an unknown id
 * answers {@code success:false} and signs nobody in.
 */
public class SignInServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
        Map staff = SpringInit.getBean(IUserInfoExtService.class).queryStaffInfoByUserId(request.getParameter("userId"));
        ResultForJson result = new ResultForJson(staff);
        if (staff == null) {
            result.success = false;
            result.code = "login.userNotFound";
            result.info = "No staff with id " + request.getParameter("userId");
        } else {
            request.getSession().setAttribute(ServletUtil.SESSION_USER, new UserInfo((String) staff.get("ID"),
                    (String) staff.get("NAME"), (String) staff.get("ORG_UNIT_ID"), (String) staff.get("CORP_ORG_ID"),
                    (String) staff.get("UNIT_CODE")));
        }
        ResponseUtils.renderJson(response, result);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        doGet(request, response);
    }

}
