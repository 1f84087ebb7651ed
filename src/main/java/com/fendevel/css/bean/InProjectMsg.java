/*
 * Wraps one page of a paginated list: the total record count, the current page number, the total
 * page count and the groups on this page. The three counters are plain ints with no cross-checks,
 * so curPage may exceed totalPage. groups may be null or of any length; it is stored as given and
 * not copied.
 */
package com.fendevel.css.bean;

import java.util.List;

/**
 * 
 * @类描述：监理对承包方的请示详情列表
 * 
 */
public class InProjectMsg {

    /**
     * Defaults to 0 under the no-argument constructor, as do curPage and totalPage, so an unset
     * count reads the same as an empty result.
     */
    private int totalRecorder;

    private int curPage;

    private int totalPage;

    private List<InProjectGroups> groups;

    public InProjectMsg() {
        super();
    }

    public InProjectMsg(int totalRecorder, int curPage, int totalPage, List<InProjectGroups> groups) {
        super();
        this.totalRecorder = totalRecorder;
        this.curPage = curPage;
        this.totalPage = totalPage;
        this.groups = groups;
    }

    public int getTotalRecorder() {
        return totalRecorder;
    }

    public void setTotalRecorder(int totalRecorder) {
        this.totalRecorder = totalRecorder;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<InProjectGroups> getGroups() {
        return groups;
    }

    public void setGroups(List<InProjectGroups> groups) {
        this.groups = groups;
    }

    @Override
    public String toString() {
        return "InProjectMsg [totalRecorder=" + totalRecorder + ", curPage=" + curPage + ", totalPage=" + totalPage + ", groups=" + groups + "]";
    }

}
