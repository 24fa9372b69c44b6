/*
 * A servlet filter that keeps a RequestContext bound to the thread while the rest of the filter
 * chain handles a request.
 */
package cn.brarilin.system.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Binds a {@link RequestContext} to the thread for each request and releases it afterwards.
 */
public class RequestContextFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Binding happens before the chain runs, so later filters and servlets reach this request
        // through RequestContext.getContext.
        RequestContext.bind((HttpServletRequest) request, (HttpServletResponse) response);
        try {
            chain.doFilter(request, response);
        } finally {
            // Runs in finally, so the thread-local context is dropped even when the chain throws.
            RequestContext.release();
        }
    }

    @Override
    public void destroy() {
    }

}
