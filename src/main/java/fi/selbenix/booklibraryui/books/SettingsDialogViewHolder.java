/*
 * Restyles the views built by SettingsDialogCreator each time updateViews runs. It applies the
 * theme's colors to the background and labels, gives the selected font and theme buttons a
 * highlighted border, and scrolls the font row so the selected button is centered. Widths are zero
 * before the first layout, so the constructor registers a one-shot global layout listener that
 * repeats the scroll once views are measured. Because updateViews stores the index in
 * mSelectedFontIndex, that listener uses the latest value even if updateViews ran before layout.
 */
package fi.selbenix.booklibraryui.books;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;

/**
 * This view holder class modifies the view created by SettingsDialogCreator so that the view
 * matches the current theme and displays the correct font size.
 */

class SettingsDialogViewHolder {
    private final View mContentView;
    private final HorizontalScrollView mFontSizeButtonScrollView;
    private final LinearLayout mFontSizeButtonContainer;
    private final TextView mFontSizeLabel;
    private final TextView mThemesLabel;
    private final Button[] mFontSizeButtons;
    private final Button[] mThemeButtons;
    private final Theme[] mThemes;
    /**
     * The corner radii and stroke width are converted from dp once here and reused for every
     * background.
     */
    private final float mFontCornerRadius;
    private final float mThemeCornerRadius;
    private final int mStrokeWidth;
    /**
     * Holds the last index passed to updateViews, and stays 0 until then. The first layout pass
     * reads it.
     */
    private int mSelectedFontIndex = 0;

    public SettingsDialogViewHolder(@NonNull View contentView, @NonNull HorizontalScrollView fontSizeButtonScrollView, @NonNull LinearLayout fontSizeButtonContainer, @NonNull TextView fontSizeLabel, @NonNull TextView themesLabel, @NonNull Button[] fontSizeButtons, @NonNull Button[] themeButtons, @NonNull Theme[] themes) {
        mContentView = contentView;
        mFontSizeButtonScrollView = fontSizeButtonScrollView;
        mFontSizeButtonContainer = fontSizeButtonContainer;
        mFontSizeLabel = fontSizeLabel;
        mThemesLabel = themesLabel;
        mFontSizeButtons = fontSizeButtons;
        mThemeButtons = themeButtons;
        mThemes = themes;

        Context context = contentView.getContext();
        mFontCornerRadius = Helpers.convertDpToPixels(context, 3.0f);
        mThemeCornerRadius = Helpers.convertDpToPixels(context, 6.0f);
        mStrokeWidth = (int)(Helpers.convertDpToPixels(context, 2.0f));

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the scroll runs only after the first layout
                // and does not repeat on every later layout pass.
                mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                updateFontSizeButtonScrollView(mSelectedFontIndex, false);
            }
        });
    }

    /**
     * fontSizeIndex must be a valid index into the font button array, otherwise the scroll update
     * throws ArrayIndexOutOfBoundsException. The theme is matched to a theme button by identifier,
     * not by reference.
     */
    public void updateViews(int fontSizeIndex, @NonNull Theme theme, boolean animated) {
        mSelectedFontIndex = fontSizeIndex;
        mContentView.setBackgroundColor(theme.getAuxiliaryViewBackgroundColor());
        mFontSizeLabel.setTextColor(theme.getTextColor());
        mThemesLabel.setTextColor(theme.getTextColor());
        updateFontSizeButtons(fontSizeIndex, theme);
        updateFontSizeButtonScrollView(fontSizeIndex, animated);
        updateThemeButtons(theme);
    }

    private void updateFontSizeButtonScrollView(int fontSizeIndex, boolean animated) {
        Button selectedFontSizeButton = mFontSizeButtons[fontSizeIndex];
        int containerPaddingLeft = mFontSizeButtonContainer.getPaddingLeft();
        int containerPaddingRight = mFontSizeButtonContainer.getPaddingRight();
        int scrollViewWidth = mFontSizeButtonScrollView.getWidth();
        int scrollableWidth = mFontSizeButtonContainer.getWidth();

        // Centers the selected button in the visible width. For a button at left 500 with width 40
        // in a 300-wide scroll view, the result is 500 - (300 - 40) / 2 = 370.
        int newScrollX = selectedFontSizeButton.getLeft() - ((scrollViewWidth - selectedFontSizeButton.getWidth()) / 2);
        // The value is clamped so the row cannot scroll past its padded ends. With a container 800
        // wide, a view 300 wide and no right padding, the largest allowed value is 500.
        if (newScrollX < -containerPaddingLeft) {
            newScrollX = -containerPaddingLeft;
        } else if (newScrollX > scrollableWidth - scrollViewWidth + containerPaddingRight) {
            newScrollX = scrollableWidth - scrollViewWidth + containerPaddingRight;
        }

        if (animated) {
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            int currentScrollX = mFontSizeButtonScrollView.getScrollX();
            // Animates the scroll view's scrollX property from its current value to the target
            // over 200ms. The non-animated branch below jumps there directly.
            ObjectAnimator animator = ObjectAnimator.ofInt(mFontSizeButtonScrollView, "scrollX", currentScrollX, newScrollX);
            animator.setDuration(200);
            animator.setInterpolator(interpolator);
            animator.start();
        } else {
            mFontSizeButtonScrollView.scrollTo(newScrollX, 0);
        }
    }

    private void updateFontSizeButtons(int fontSizeIndex, @NonNull Theme theme) {
        for (int i = 0; i < mFontSizeButtons.length; i++) {
            Button button = mFontSizeButtons[i];
            boolean selected = (i == fontSizeIndex);
            // Every font button gets the same fill and stroke width, and only the border color
            // marks the selected one.
            button.setBackground(createButtonBackground(mFontCornerRadius, theme.getPageColor(), mStrokeWidth, selected ? theme.getSelectedButtonBorderColor() : theme.getButtonBorderColor()));
            button.setTextColor(theme.getTextColor());
        }
    }

    private void updateThemeButtons(@NonNull Theme selectedTheme) {
        // Pairing buttons with themes by index only works while both arrays have the same length.
        Assertions.assertTrue(mThemeButtons.length == mThemes.length);

        for (int i = 0; i < mThemeButtons.length; i++) {
            Button button = mThemeButtons[i];
            Theme theme = mThemes[i];
            final boolean selected = theme.getIdentifier().equals(selectedTheme.getIdentifier());
            // Each theme button previews its own theme with that theme's page and text colors.
            // Only the selected one gets a stroke, colored with the selected theme's border color;
            // the others get zero width.
            button.setBackground(createButtonBackground(mThemeCornerRadius, theme.getPageColor(), selected ? mStrokeWidth : 0, selected ? selectedTheme.getSelectedButtonBorderColor() : 0));
            button.setTextColor(theme.getTextColor());
        }
    }

    @NonNull
    private static Drawable createButtonBackground(float cornerRadius, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

}
