/*
 * Base holder of public, mutable wallpaper settings. The arrays start empty, images default to
 * 720×1280 under a bundled asset path, and subclasses may override the mode, animation and
 * rotation answers.
 */
package wallpaper;

public abstract class WallpaperConfig {
    public int[] colors = {};
    public String title = "";
    public String baseUrl = "file:///android_asset/wallpaper/";
    public String[] names = {};
    public String[] urls = {};
    public String[] thumbnails = {};
    public int width = 720;
    public int height = 1280;
    public int[] ids = {};
    public int version = 0;
    public boolean enabled = false;
    public boolean ready = false;

    public int getMode() { return 1; }
    public boolean isAnimated() { return false; }
    public boolean canRotate() { return true; }
}
