/*
 * Plain serializable holder for paging numbers, with one derived check.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

/**
 * 分页信息（服务器返回的 Paging）
 */
public class Page implements Serializable {

    public int CurrentPage; // 当前页，从1开始
    public int PageSize; // 每页条数
    public int PageCount; // 总页数
    public int TotalCount; // 总条数

    /**
     * 是否还有下一页
     */
    public boolean isNextPage() {
        // E.g. page 2 of 3 gives true and page 3 of 3 false. An empty result with PageCount 0
        // gives false.
        return CurrentPage < PageCount;
    }
}
