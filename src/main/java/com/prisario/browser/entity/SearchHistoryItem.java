package com.prisario.browser.entity;

/**
 * One row of the search history: the searched text (kept in the url column, which is unique),
 * an optional title, the time of the last search and how many times it was searched.
 */
public class SearchHistoryItem {

    private String title;
    private String url;
    private long time;
    /**
     * A new entry counts its first search; BrowserDatabase adds one for each repeat.
     */
    private int num = 1;
    /**
     * What was searched: 1 is text typed into the search box.
     */
    private int type;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getNum() {
        return num;
    }

    public void setType(int type) {
        this.type = type;
    }
}
