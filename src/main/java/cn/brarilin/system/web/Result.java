package cn.brarilin.system.web;

import cn.brarilin.workflow.common.render.ResultForJson;

/**
 * The framework's response wrapper, rendered by
 * {@link cn.brarilin.system.controller.BaseController#renderToOutput}. It has the shape of the
 * module's {@link ResultForJson} (success, data, code, info, paging fields).
 */
public class Result extends ResultForJson {

    public Result() {
    }

    public Result(Object data) {
        super(data);
    }

}
