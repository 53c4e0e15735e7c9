package com.example.library.net;

/**
 * Server envelope: {"status":1,"msg":"…","data":…,"page":{…}}. Field names are the JSON keys
 * Gson binds; status 1 means success (see NetCallBack).
 */
public class Result<T> {
    private int status;
    private String msg;
    private T data;
    private Page page;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Null when the response carries no "page" object.
     */
    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Paging counters of a list response.
     */
    public static class Page {
        private int pageCount;
        private int pageCurrent;
        private int pageLimit;
        private int resultCount;

        public int getPageCount() {
            return pageCount;
        }

        public int getPageCurrent() {
            return pageCurrent;
        }

        public int getPageLimit() {
            return pageLimit;
        }

        public int getResultCount() {
            return resultCount;
        }
    }
}
