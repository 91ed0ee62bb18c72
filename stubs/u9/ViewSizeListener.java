package u9;

/**
 * Told when a view's size changes (the banner container's, in the ad stand-in).
 */
public interface ViewSizeListener {
    void onViewSizeChanged(int width, int height);
}
