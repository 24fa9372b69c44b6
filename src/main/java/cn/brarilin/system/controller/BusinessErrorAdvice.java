package cn.brarilin.system.controller;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.util.ResponseUtils;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Answers a business error raised by any controller, also when it is the cause of another
 * exception, with HTTP 200 and {@code {"success":false,"code":<message key>,"info":<message>}}.
 */
@ControllerAdvice
public class BusinessErrorAdvice {

    @ExceptionHandler(BaseRuningTimeException.class)
    public void render(BaseRuningTimeException error, HttpServletResponse response) {
        ResultForJson result = new ResultForJson();
        result.success = false;
        result.code = error.getMessageKey();
        result.info = error.getMessage();
        ResponseUtils.renderJson(response, result);
    }

}
