package cn.brarilin.system.controller;

import cn.brarilin.system.common.CacheTranslate;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.PageInfo;
import cn.brarilin.system.web.RequestContext;
import cn.brarilin.system.web.Result;
import cn.brarilin.workflow.common.util.ResponseUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Base of the framework's controllers: request parameters, paging and rendering a {@link Result}
 * as JSON to the current response. Prototype beans of a subclass are also reached through
 * {@link ActionController}.
 */
public abstract class BaseController {

    /** Paging keys of a request body or the request parameters (the names ResultForJson uses). */
    public static final String CURRENT_PAGE = "currentPage";
    public static final String PAGE_SIZE = "pageSize";

    /**
     * The current request's parameters (first value of each) as a Map of Strings; the paging
     * keys among them, if any, set the page as {@link #dealPageInfoParam} does.
     */
    protected Map getRequestMap() {
        Map<String, String> params = new HashMap<String, String>();
        HttpServletRequest request = RequestContext.getContext().getRequest();
        if (request != null) {
            for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
                String[] values = param.getValue();
                params.put(param.getKey(), values == null || values.length == 0 ? null : values[0]);
            }
        }
        dealPageInfoParam(params);
        return params;
    }

    /**
     * Puts a {@link PageInfo} into the {@link RequestContext} when the body has a positive
     * {@value #PAGE_SIZE}; {@value #CURRENT_PAGE} counts from 1 and defaults to 1.
     */
    protected void dealPageInfoParam(Map body) {
        int pageSize = body == null ? 0 : NumberUtils.toInt(text(body.get(PAGE_SIZE)), 0);
        if (pageSize > 0) {
            int currentPage = Math.max(1, NumberUtils.toInt(text(body.get(CURRENT_PAGE)), 1));
            RequestContext.getContext().setPageInfo(new PageInfo(currentPage, pageSize));
        }
    }

    protected void renderToOutput(Result result) {
        renderToOutput(result, null);
    }

    /**
     * Writes the result as JSON to the current response, with the paging fields of the current
     * page if there is one. {@code renderCols} lists translations {@code COLUMN:SQLKEY:TYPE;...}:
     * each row of the data (a List of Maps or a Map, and the Maps nested in them) keeps the
     * column's value and gets its {@link CacheTranslate} text of that type, when there is one,
     * beside it under {@code COLUMN_NAME}.
     * {@code COLUMN:DICT:CODE} leaves the value as it is: no dictionary exists.
     */
    protected void renderToOutput(Result result, String renderCols) {
        translate(result.data, renderCols);
        PageInfo page = RequestContext.getContext().getPageInfo();
        if (page != null) {
            result.isDivPage = true;
            result.currentPage = page.getCurrentPage();
            result.pageSize = page.getPageSize();
            result.totalCount = page.getTotalCount();
        }
        ResponseUtils.renderJson(RequestContext.getContext().getResponse(), result);
    }

    private static void translate(Object data, String renderCols) {
        if (StringUtil.isBlank(renderCols)) {
            return;
        }
        List<Map> rows = new ArrayList<Map>();
        collectRows(data, rows);
        for (String directive : renderCols.split(";")) {
            String[] parts = directive.split(":");
            if (parts.length != 3 || !"SQLKEY".equals(parts[1].trim())) {
                continue;
            }
            String column = parts[0].trim();
            for (Map row : rows) {
                Object value = row.get(column);
                String translated = value == null ? null : CacheTranslate.getTranslateCache(parts[2].trim(), value.toString());
                if (translated != null) {
                    row.put(column + "_NAME", translated);
                }
            }
        }
    }

    /** The rows to translate: every Map of the data, also those in its nested Lists and Maps. */
    private static void collectRows(Object data, List<Map> rows) {
        if (data instanceof Map) {
            rows.add((Map) data);
            data = ((Map) data).values();
        }
        if (data instanceof Collection) {
            for (Object item : (Collection) data) {
                collectRows(item, rows);
            }
        }
    }

    private static String text(Object value) {
        return value == null ? null : value.toString().trim();
    }

}
