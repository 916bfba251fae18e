/*
 * Holds paging state: page number, page size (20 by default) and a more-pages flag.
 */
package com.norleren.musicpiceteacher.api2;

public class PageRequest {
    public int page;
    public int pageSize = 20;
    public boolean hasMore;
}
