/*
 * Holds the reader's current Theme and font size, loads both from SharedPreferences when
 * constructed, and writes each back when it changes. A stored theme identifier that matches no
 * built-in theme falls back to the default theme. The stored font size passes through
 * BookLayoutSpec.fontSizeFromInt before use. Both setters return early when the value is
 * unchanged, so no write happens in that case.
 */
package fi.selbenix.booklibraryui.books;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.NonNull;

/**
 * The style manager stores the current theme and fontSize and allows asking for new values.
 */

class StyleManager {
    private static final String THEME_IDENTIFIER_KEY = "RichieBooksThemeIdentifier";
    private static final String FONT_SIZE_KEY = "RichieBooksFontSize";

    public SharedPreferences mSharedPreferences;
    public Resources mResources;
    private Theme mTheme;
    private int mFontSize;

    public StyleManager(@NonNull SharedPreferences sharedPreferences, Context context) {
        mSharedPreferences = sharedPreferences;
        mResources = context.getResources();

        String themeIdentifier = mSharedPreferences.getString(THEME_IDENTIFIER_KEY, Theme.getDefaultTheme(mResources).getIdentifier());
        // Uses 5 when no font size has been stored yet.
        int fontSize = mSharedPreferences.getInt(FONT_SIZE_KEY, 5);

        Theme theme = Theme.getThemeWithIdentifier(themeIdentifier, mResources);
        // getThemeWithIdentifier returns null for an unknown identifier, so this keeps mTheme
        // non-null.
        mTheme = theme != null ? theme : Theme.getDefaultTheme(mResources);
        mFontSize = BookLayoutSpec.fontSizeFromInt(fontSize);
    }

    /**
     * This interface allows notifying clients when the book style changes.
     */
    public interface Listener {
        void onStyleChanged();
    }

    @NonNull
    public Theme getTheme() {
        return mTheme;
    }

    public void setTheme(@NonNull Theme theme) {
        // Themes are compared by identifier, because each factory call builds a new instance.
        if (mTheme.getIdentifier().equals(theme.getIdentifier())) {
            return;
        }

        mTheme = theme;
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        mSharedPreferences.edit().putString(THEME_IDENTIFIER_KEY, mTheme.getIdentifier()).apply();
    }

    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int fontSize) {
        if (mFontSize == fontSize) {
            return;
        }

        mFontSize = fontSize;
        mSharedPreferences.edit().putInt(FONT_SIZE_KEY, mFontSize).apply();
    }

}
