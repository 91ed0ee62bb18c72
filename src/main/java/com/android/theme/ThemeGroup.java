package com.android.theme;

import java.util.List;

/**
 * A named group of themes. The built-in group fills the colour grid of the theme screen, the
 * custom group holds the user's themes and each other group gets a page; the favourite group
 * holds themes the user marked. Any other kind is a group of online themes.
 */
public class ThemeGroup {

    public static final int KIND_BUILT_IN = 0;
    public static final int KIND_CUSTOM = 2;
    public static final int KIND_FAVORITE = 3;

    private final int themeId;
    private final String nameKey;
    private final int kind;
    private final List<WebDefaultTheme> themes;

    /**
     * nameKey names the group for the string it is shown under; themes is kept, not copied, so
     * themes added to or removed from it show in the group.
     */
    public ThemeGroup(int themeId, String nameKey, int kind, List<WebDefaultTheme> themes) {
        this.themeId = themeId;
        this.nameKey = nameKey;
        this.kind = kind;
        this.themes = themes;
    }

    public int getThemeId() {
        return themeId;
    }

    public String getNameKey() {
        return nameKey;
    }

    public List<WebDefaultTheme> getThemes() {
        return themes;
    }

    public boolean isBuiltIn() {
        return kind == KIND_BUILT_IN;
    }

    public boolean isCustom() {
        return kind == KIND_CUSTOM;
    }

    public boolean isFavorite() {
        return kind == KIND_FAVORITE;
    }
}
