package com.android.theme;

/**
 * One theme of the theme screens: a colour, or a wallpaper with its colour, built in, online or
 * made by the user. Two themes are equal when they are the same entry (type, wallpaper and
 * preview colour); the theme colour is left out, as the current theme may carry a colour the
 * user adjusted.
 */
public class WebDefaultTheme {

    /**
     * A theme the user made; other types are those of the groups the themes come in.
     */
    public static final int TYPE_CUSTOM = 2;

    private final int type;
    private final String wallpaperName;
    private final int previewColor;
    private int themeColor;

    /**
     * wallpaperName is the file name under the skin wallpaper folder, null for a colour theme.
     */
    public WebDefaultTheme(int type, String wallpaperName, int previewColor, int themeColor) {
        this.type = type;
        this.wallpaperName = wallpaperName;
        this.previewColor = previewColor;
        this.themeColor = themeColor;
    }

    public int getType() {
        return type;
    }

    public boolean isCustomTheme() {
        return type == TYPE_CUSTOM;
    }

    public boolean hasWallpaper() {
        return wallpaperName != null && !wallpaperName.isEmpty();
    }

    public String getWallpaperName() {
        return wallpaperName;
    }

    /**
     * The colour the theme lists show for a theme without a wallpaper.
     */
    public int getPreviewColor() {
        return previewColor;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * The same theme under the given type, to be changed without touching this one.
     */
    public WebDefaultTheme copy(int type) {
        return new WebDefaultTheme(type, wallpaperName, previewColor, themeColor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WebDefaultTheme)) {
            return false;
        }
        WebDefaultTheme other = (WebDefaultTheme) o;
        return type == other.type && previewColor == other.previewColor
                && (wallpaperName == null ? other.wallpaperName == null : wallpaperName.equals(other.wallpaperName));
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + previewColor;
        result = 31 * result + (wallpaperName != null ? wallpaperName.hashCode() : 0);
        return result;
    }
}
