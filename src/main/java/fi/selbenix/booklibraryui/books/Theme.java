/*
 * Describes one reader color theme as a string identifier plus eight color ints. Four built-in
 * themes come from static factories that read color resources, and each call builds a new
 * instance. Because of that, code compares themes by identifier rather than by reference,
 * including StyleManager and SettingsDialogViewHolder. getThemes lists the built-ins in a fixed
 * order, getThemeWithIdentifier looks one up by identifier, and white is the default.
 */
package fi.selbenix.booklibraryui.books;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import fi.selbenix.booklibraryui.R;

/**
 * A color theme of the book reader.
 */

@SuppressWarnings("WeakerAccess")
class Theme {
    /**
     * The identifier is the key stored in preferences and used for every equality check between
     * themes.
     */
    private String mIdentifier;
    private int mTextColor;
    private int mPageColor;
    private int mInactiveColor;
    private int mAuxiliaryViewBackgroundColor;
    private int mButtonBorderColor;
    private int mSelectedButtonBorderColor;
    private int mControlTintColor;
    private int mTocEntryTitleColor;

    @NonNull
    public static Theme getDefaultTheme(@NonNull Resources resources) {
        return white(resources);
    }

    @Nullable
    public static Theme getThemeWithIdentifier(@NonNull String identifier, @NonNull Resources resources) {
        Theme[] themes = getThemes(resources);
        for (Theme theme : themes) {
            if (theme.getIdentifier().equals(identifier)) {
                return theme;
            }
        }
        return null;
    }

    @NonNull
    public static Theme[] getThemes(@NonNull Resources resources) {
        // Lists the themes in the order white, sepia, dark, black.
        return new Theme[] { Theme.white(resources), Theme.sepia(resources), Theme.dark(resources), Theme.black(resources) };
    }

    @NonNull
    public static Theme white(@NonNull Resources resources) {
        // The "white" identifier is the value stored in preferences. Renaming it would make
        // previously saved choices unmatched, and StyleManager would fall back to the default.
        // Passing null as the Resources.Theme resolves each color without theme attributes.
        return new Theme(
                "white",
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeWhiteText, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeWhitePage, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeWhiteInactive, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeWhiteAuxiliaryViewBackground, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeWhiteButtonBorder, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeWhiteSelectedButtonBorder, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeWhiteControlTint, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeWhiteTocEntryTitle, null));
    }

    @NonNull
    public static Theme sepia(@NonNull Resources resources) {
        return new Theme(
                "sepia",
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeSepiaText, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeSepiaPage, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeSepiaInactive, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeSepiaAuxiliaryViewBackground, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeSepiaButtonBorder, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeSepiaSelectedButtonBorder, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeSepiaControlTint, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeSepiaTocEntryTitle, null));
    }

    @NonNull
    public static Theme dark(@NonNull Resources resources) {
        return new Theme(
                "dark",
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeDarkText, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeDarkPage, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeDarkInactive, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeDarkAuxiliaryViewBackground, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeDarkButtonBorder, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeDarkSelectedButtonBorder, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeDarkControlTint, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeDarkTocEntryTitle, null));
    }

    @NonNull
    public static Theme black(@NonNull Resources resources) {
        return new Theme(
                "black",
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeBlackText, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeBlackPage, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeBlackInactive, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeBlackAuxiliaryViewBackground, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeBlackButtonBorder, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeBlackSelectedButtonBorder, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeBlackControlTint, null),
                ResourcesCompat.getColor(resources, R.color.booksReaderThemeBlackTocEntryTitle, null));
    }

    /**
     * Eight of the nine parameters are plain ints, so swapping two colors still compiles.
     * Arguments must follow this exact order, as the factories do.
     */
    public Theme(String identifier, int textColor, int pageColor, int inactiveColor, int auxiliaryViewBackgroundColor, int buttonBorderColor, int selectedButtonBorderColor, int controlTintColor, int tocEntryTitleColor) {
        mTextColor = textColor;
        mIdentifier = identifier;
        mPageColor = pageColor;
        mInactiveColor= inactiveColor;
        mAuxiliaryViewBackgroundColor = auxiliaryViewBackgroundColor;
        mButtonBorderColor = buttonBorderColor;
        mSelectedButtonBorderColor = selectedButtonBorderColor;
        mControlTintColor = controlTintColor;
        mTocEntryTitleColor = tocEntryTitleColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getInactiveColor() {
        return mInactiveColor;
    }

    public int getPageColor() {
        return mPageColor;
    }

    public int getAuxiliaryViewBackgroundColor() {
        return mAuxiliaryViewBackgroundColor;
    }

    public int getButtonBorderColor() {
        return mButtonBorderColor;
    }

    public int getSelectedButtonBorderColor() {
        return mSelectedButtonBorderColor;
    }

    public int getControlTintColor() {
        return mControlTintColor;
    }

    public int getTocEntryTitleColor() {
        return mTocEntryTitleColor;
    }

    /**
     * Callers use this value for equality and persistence rather than comparing Theme references.
     */
    public String getIdentifier() {
        return mIdentifier;
    }

}
