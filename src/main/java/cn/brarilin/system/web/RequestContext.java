/*
 * Keeps one RequestContext per thread in a ThreadLocal, holding the servlet request and response,
 * a PageInfo and a free parameter map. bind creates a fresh context and then calls create on every
 * registered ThreadContext. release calls deploy on each of them and then clears the thread's
 * slot, so bind and release must be paired. getContext binds a context with no request when the
 * thread has none.
 */
package cn.brarilin.system.web;

import cn.brarilin.system.common.ThreadContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The context of the current thread: the HTTP request and response it serves (none outside a
 * request), the page asked for and a map that lives as long as the thread context.
 * {@link RequestContextFilter} binds one per request; other threads get an empty one on first use.
 */
public class RequestContext {

    /**
     * Threads in a pool are reused, so a context left here without release would be seen by the
     * next task on that thread.
     */
    private static final ThreadLocal<RequestContext> CONTEXT = new ThreadLocal<RequestContext>();
    /**
     * Copy-on-write lets registration run while another thread iterates in bind or release,
     * without a ConcurrentModificationException.
     */
    private static final List<ThreadContext> THREAD_CONTEXTS = new CopyOnWriteArrayList<ThreadContext>();

    private HttpServletRequest request;
    private HttpServletResponse response;
    private PageInfo pageInfo;
    /**
     * Each context starts with its own empty map, so values never carry over from one bind to the
     * next.
     */
    private Map paramMap = new HashMap();

    public static void regiester(ThreadContext threadContext) {
        THREAD_CONTEXTS.add(threadContext);
    }

    public static RequestContext getContext() {
        RequestContext context = CONTEXT.get();
        if (context == null) {
            // Outside a request this binds a context with a null request and response, and also
            // fires create on every registered ThreadContext. It stays on the thread until release
            // runs.
            context = bind(null, null);
        }
        return context;
    }

    public static RequestContext getThreadContext() {
        return getContext();
    }

    static RequestContext bind(HttpServletRequest request, HttpServletResponse response) {
        RequestContext context = new RequestContext();
        context.request = request;
        context.response = response;
        CONTEXT.set(context);
        // The hooks run after CONTEXT.set, so a hook can already reach the new context through
        // getContext.
        for (ThreadContext threadContext : THREAD_CONTEXTS) {
            threadContext.create();
        }
        return context;
    }

    static void release() {
        try {
            for (ThreadContext threadContext : THREAD_CONTEXTS) {
                threadContext.deploy();
            }
        } finally {
            // Runs in finally, so the thread slot is cleared even if a deploy hook throws.
            CONTEXT.remove();
        }
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public HttpSession getSession() {
        // getSession() creates a session when the request has none; a context without a request
        // gives null.
        return request == null ? null : request.getSession();
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public Map getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map paramMap) {
        this.paramMap = paramMap;
    }

}
