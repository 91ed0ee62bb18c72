package model;

/**
 * A site counted among the most visited ones: its address, title and how often it was opened.
 */
public class MostVisitedItem {

    private final String url;
    private final String title;
    private int openCount;

    public MostVisitedItem(String url, String title, int openCount) {
        this.url = url;
        this.title = title;
        this.openCount = openCount;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }
}
