package cn.brarilin.system.web;

/**
 * The page a list query asks for (pages count from 1); the query fills in the total.
 */
public class PageInfo {

    private int currentPage;
    private int pageSize;
    private long totalCount;

    public PageInfo(int currentPage, int pageSize) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

}
