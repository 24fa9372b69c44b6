package cn.brarilin.system.controller;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The action dispatcher: {@code /action/{beanName}/{methodName}} takes a new instance of the
 * prototype bean {@code beanName}, which must be a {@link BaseController} subclass, and calls its
 * public no-argument String method {@code methodName}, which writes the response itself. Anything
 * else answers 404. Exceptions of the method pass on unwrapped.
 */
@Controller
public class ActionController {

    @Autowired
    private ApplicationContext context;

    @RequestMapping("/action/{beanName}/{methodName}")
    public void dispatch(@PathVariable String beanName, @PathVariable String methodName,
            HttpServletResponse response) throws Exception {
        Method action = findAction(beanName, methodName);
        if (action == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        try {
            action.invoke(context.getBean(beanName));
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw (Error) e.getCause();
        }
    }

    private Method findAction(String beanName, String methodName) {
        if (!context.containsBean(beanName) || !context.isPrototype(beanName)) {
            return null;
        }
        Class<?> type = context.getType(beanName);
        if (type == null || !BaseController.class.isAssignableFrom(type)) {
            return null;
        }
        try {
            Method method = type.getMethod(methodName);
            Class<?> declaring = method.getDeclaringClass();
            boolean ownAction = BaseController.class.isAssignableFrom(declaring) && declaring != BaseController.class;
            return ownAction && method.getReturnType() == String.class ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

}
