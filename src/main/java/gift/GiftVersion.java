/*
 * Mutable settings holder for gift display: a version string, a dialog show style, two intervals,
 * a timeout, a retry count, a selected index and an append-only list of ad slot configs. Every
 * scalar field is a plain getter and setter with no validation, so any value a caller sets is
 * returned unchanged.
 */
package gift;

import java.util.ArrayList;
import java.util.List;

public class GiftVersion {

    private String version;
    private int style = 0;
    private long interval;
    private long subInterval;
    /**
     * These two defaults hold only until setTimeout or setRetryCount is called. style, interval
     * and subInterval start at zero, and selectedIndex starts at -1.
     */
    private int timeout = 40000;
    private int retryCount = 3;
    private int selectedIndex = -1;
    /**
     * Final, so the list object is never replaced. addClassify appends without checking for null
     * or duplicates, and getClassifyList returns this live list.
     */
    private final List<app.adconfig.AdSlotConfig> classifyList = new ArrayList<>();

    public GiftVersion() {
    }

    public void addClassify(app.adconfig.AdSlotConfig classify) {
        classifyList.add(classify);
    }

    public List<app.adconfig.AdSlotConfig> getClassifyList() {
        return classifyList;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getGiftDialogShowStyle() {
        return style;
    }

    public long getInterval() {
        return interval;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public long getSubInterval() {
        return subInterval;
    }

    public String getVersion() {
        return version;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setGiftDialogShowStyle(int style) {
        this.style = style;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSubInterval(long subInterval) {
        this.subInterval = subInterval;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Leaves out timeout, retryCount and selectedIndex, so two instances that differ only in those
     * fields print the same.
     */
    @Override
    public String toString() {
        return "GiftVersion{" +
                "version='" + version + '\'' +
                ", interval=" + interval +
                ", subInterval=" + subInterval +
                ", giftDialogShowStyle=" + style +
                ", mClassifyIntervalList=" + classifyList +
                '}';
    }
}
