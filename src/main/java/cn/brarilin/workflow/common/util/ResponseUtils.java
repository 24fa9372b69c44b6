/*
 * Writes a controller result straight to the servlet response. renderJson serialises the result
 * with JsonUtil and sends it as UTF-8 JSON, and renderText sends text as plain UTF-8; both pass
 * through write.
 */
package cn.brarilin.workflow.common.util;

import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.workflow.common.render.ResultForJson;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes controller results to the response in UTF-8: results as JSON (through
 * {@link JsonUtil}), text as it is.
 */
public final class ResponseUtils {

    private ResponseUtils() {
    }

    public static void renderJson(HttpServletResponse response, ResultForJson result) {
        write(response, "application/json;charset=UTF-8", JsonUtil.getJsonString(result));
    }

    public static void renderText(HttpServletResponse response, String text) {
        write(response, "text/plain;charset=UTF-8", text);
    }

    private static void write(HttpServletResponse response, String contentType, String body) {
        // The content type, with its charset, is set before the writer is taken, because the
        // servlet API fixes the writer's encoding when getWriter is called.
        response.setContentType(contentType);
        try {
            PrintWriter writer = response.getWriter();
            writer.write(body);
            writer.flush();
        } catch (IOException e) {
            // An IOException is rethrown unchecked, so callers need not declare it.
            throw new UncheckedIOException(e);
        }
    }

}
