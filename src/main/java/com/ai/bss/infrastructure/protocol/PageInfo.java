package com.ai.bss.infrastructure.protocol;

/**
 * A page request; the service writes the total number of rows back into it.
 */
public class PageInfo {

    private int pageNumber;

    private int pageSize;

    /**
     * This stays 0 until it is set, so read it only after the query has run. Page number and size
     * cannot change after construction.
     */
    private long totalNumber;

    public PageInfo(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(long totalNumber) {
        this.totalNumber = totalNumber;
    }
}
