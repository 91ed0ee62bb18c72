package model;

/**
 * One ad-block rule: the page address it applies to and the class name (the mark) of the page
 * elements to hide there.
 */
public class AdBlockItem {

    private int id;
    private String url;
    private String className;

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
