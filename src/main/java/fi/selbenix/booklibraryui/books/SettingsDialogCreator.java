/*
 * Builds the reader's settings dialog from the book_settings_layout layout. It fills one
 * horizontal container with a square "Aa" button per font size index and another with a button per
 * theme, and each click reports the button's index or Theme to the Listener. The method leaves
 * colors and selection alone; it hands the content view, labels, scroll view and both button
 * arrays to a SettingsDialogViewHolder, and callers style the dialog through that holder. Button i
 * in the theme array always belongs to themes[i], and the holder relies on this pairing.
 */
package fi.selbenix.booklibraryui.books;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

/**
 * This class creates the settings dialog with the font size and theme buttons.
 */

class SettingsDialogCreator {
    /**
     * Font buttons are 40dp squares with a 2dp margin on each side, and theme buttons are 70dp
     * squares with 4dp margins. Both are converted to pixels when the buttons are built.
     */
    private static final int FONT_BUTTON_SIZE_DIP = 40;
    private static final int FONT_BUTTON_PADDING_DIP = 2;
    /**
     * Theme buttons all use one 13dp label size. Font buttons start at SMALLEST_FONT_SIZE and grow
     * by 2dp per index.
     */
    private static final float THEME_FONT_SIZE = 13.0f;
    private static final float SMALLEST_FONT_SIZE = 11.0f;
    private static final int THEME_BUTTON_SIZE_DIP = 70;
    private static final int THEME_BUTTON_PADDING_DIP = 4;

    /**
     * Pairs the dialog with the holder that restyles it, so the caller can show the dialog and
     * update it later.
     */
    public static class Result {
        public final Dialog dialog;
        public final SettingsDialogViewHolder viewHolder;

        private Result(@NonNull Dialog dialog, @NonNull SettingsDialogViewHolder viewHolder) {
            this.dialog = dialog;
            this.viewHolder = viewHolder;
        }
    }

    /**
     * This interface allows notifying clients that something has happened in the dialog.
     */
    public interface Listener {
        /**
         * Receives the zero-based position of the tapped font button, not a text size in dp.
         */
        void onSelectedFontSize(int selectedFontSize);
        void onSelectedTheme(@NonNull Theme theme);
    }

    @SuppressLint("RtlHardcoded")
    @NonNull
    public static Result createSettingsDialog(@NonNull Context context, @NonNull Theme[] themes, int defaultGravityTop, int fontSizeCount, boolean centerHorizontally, @NonNull Listener listener) {
        Dialog dialog = new Dialog(context);
        // The title feature must be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = View.inflate(context, R.layout.book_settings_layout, null);

        HorizontalScrollView fontSizeButtonScrollView = contentView.findViewById(R.id.fontSizeButtonScrollView);

        LinearLayout  fontSizeButtonContainer = contentView.findViewById(R.id.fontSizeButtonContainer);
        Button[] fontSizeButtons = createFontSizeButtons(fontSizeButtonContainer, fontSizeCount, listener);

        LinearLayout themeButtonContainer = contentView.findViewById(R.id.themeButtonContainer);
        Button[] themeButtons = createThemeButtons(context.getResources(), themeButtonContainer, themes, listener);

        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing the dim flag leaves the content behind the dialog at full brightness while
            // settings change.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Gravity.RIGHT is absolute rather than END, which is what the RtlHardcoded
            // suppression covers. TOP gravity makes layoutParams.y an offset measured from the
            // top.
            layoutParams.gravity = (centerHorizontally ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT) | Gravity.TOP;
            layoutParams.y = defaultGravityTop;
            window.setAttributes(layoutParams);
        }

        // The same themes array goes to the holder so it can pair each theme button with its theme
        // by index.
        SettingsDialogViewHolder viewHolder = new SettingsDialogViewHolder(
                contentView,
                fontSizeButtonScrollView,
                fontSizeButtonContainer,
                contentView.findViewById(R.id.fontSizeLabel),
                contentView.findViewById(R.id.themesLabel),
                fontSizeButtons, themeButtons, themes);
        return new Result(dialog, viewHolder);
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    private static Button[] createFontSizeButtons(LinearLayout fontSizeButtonContainer, int fontSizeCount, Listener listener) {
        final Context context = fontSizeButtonContainer.getContext();
        // The cast truncates any fractional pixels.
        final int buttonSizeInPixels = (int)(Helpers.convertDpToPixels(context, FONT_BUTTON_SIZE_DIP));
        final int buttonPaddingInPixels = (int)(Helpers.convertDpToPixels(context, FONT_BUTTON_PADDING_DIP));

        // A fontSizeCount of zero gives an empty array and no buttons, and a negative count throws
        // NegativeArraySizeException.
        Button[] fontSizeButtons = new Button[fontSizeCount];

        for (int i = 0; i < fontSizeCount; i++) {
            // The label size previews the font size: index 0 gets 11dp, index 3 gets 11 + 3 * 2 =
            // 17dp.
            Button button = getButton(context, "Aa", buttonSizeInPixels, buttonPaddingInPixels, SMALLEST_FONT_SIZE + i * 2);
            // A final copy of the loop variable lets the anonymous listener capture this button's
            // own index.
            final int fontSizeIndex = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelectedFontSize(fontSizeIndex);
                }
            });
            fontSizeButtonContainer.addView(button);
            fontSizeButtons[i] = button;
        }

        return fontSizeButtons;
    }

    /**
     * Creates one button per theme in array order and stores button i at index i, keeping it
     * paired with themes[i].
     */
    private static Button[] createThemeButtons(@NonNull Resources resources, @NonNull LinearLayout themeButtonContainer, @NonNull Theme[] themes, @NonNull Listener listener) {
        final Context context = themeButtonContainer.getContext();
        final int buttonSizeInPixels = (int)(Helpers.convertDpToPixels(context, THEME_BUTTON_SIZE_DIP));
        final int buttonPaddingInPixels = (int)(Helpers.convertDpToPixels(context, THEME_BUTTON_PADDING_DIP));

        Button[] themeButtons = new Button[themes.length];

        for (int i = 0; i < themes.length; i++) {
            final Theme theme = themes[i];
            Button button = getButton(context, getNameForTheme(resources, theme), buttonSizeInPixels, buttonPaddingInPixels, THEME_FONT_SIZE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelectedTheme(theme);
                }
            });
            themeButtonContainer.addView(button);
            themeButtons[i] = button;
        }

        return themeButtons;
    }

    /**
     * Rebuilds each built-in theme only to read its identifier, then returns the matching
     * localized name. An unrecognized identifier is logged and returned unchanged as the button
     * label.
     */
    private static String getNameForTheme(Resources resources, Theme theme) {
        final String themeIdentifier = theme.getIdentifier();
        if (themeIdentifier.equals(Theme.white(resources).getIdentifier())) {
            return resources.getString(R.string.theme_name_white);
        } else if (themeIdentifier.equals(Theme.sepia(resources).getIdentifier())) {
            return resources.getString(R.string.theme_name_sepia);
        } else if (themeIdentifier.equals(Theme.dark(resources).getIdentifier())) {
            return resources.getString(R.string.theme_name_dark);
        } else if (themeIdentifier.equals(Theme.black(resources).getIdentifier())) {
            return resources.getString(R.string.theme_name_black);
        }

        Log.error("Unknown theme '" + themeIdentifier + "', '" + theme + "'.");
        return themeIdentifier;
    }

    @NonNull
    private static Button getButton(@NonNull Context context, String text, int sizeInPixels, int paddingInPixels, float textSize) {
        // Produces a bare square button whose look comes only from the fixed size set here and
        // from the backgrounds the view holder applies later.
        final Button button = new Button(context);
        button.setText(text);
        button.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        // A null transformation method shows the text exactly as given, so "Aa" is not turned into
        // capitals by the default button style.
        button.setTransformationMethod(null);
        button.setPadding(0, 0, 0, 0);
        // Zeroing the minimum sizes stops the default button minimums from overriding the small
        // square size set below.
        button.setMinimumWidth(0);
        button.setMinimumHeight(0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // Removing the state list animator drops the default press elevation animation, so the
        // flat drawn backgrounds stay as they are.
        button.setStateListAnimator(null);

        // Width and height are the same value, so every button is square. Margins are horizontal
        // only because the buttons sit in a row.
        LinearLayout.LayoutParams buttonParameters = new LinearLayout.LayoutParams(sizeInPixels, sizeInPixels);
        buttonParameters.setMargins(paddingInPixels, 0, paddingInPixels, 0);
        button.setLayoutParams(buttonParameters);

        return button;
    }

}
