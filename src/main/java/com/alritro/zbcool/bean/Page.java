/*
 * Holds paging data: int total, page and pages, plus the prev and next strings; it is not an
 * IBean, so it is not Serializable.
 */
package com.alritro.zbcool.bean;

public class Page {
    public int total;
    public int page;
    public int pages;
    public String prev;
    public String next;

    /**
     * A fresh Page prints Page{total=0, page=0, pages=0, prev='null', next='null'}.
     */
    @Override
    public String toString() {
        return "Page{" +
                "total=" + total +
                ", page=" + page +
                ", pages=" + pages +
                ", prev='" + prev + '\'' +
                ", next='" + next + '\'' +
                '}';
    }
}
