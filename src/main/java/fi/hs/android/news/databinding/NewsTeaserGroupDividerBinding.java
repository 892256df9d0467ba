/*
 * Typed holder for the teaser group divider layout: one divider view and two boolean flags,
 * negative and highlight, which a subclass turns into the divider colour. Both flags are false
 * until set. The setters are abstract here, and the getters read the fields directly. The inflate
 * overloads fill in the parent, attach flag and component defaults before calling inflateInternal
 * with news_teaser_group_divider.
 */
package fi.hs.android.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.news.R;

/**
 * Binding for news_teaser_group_divider.
 */
public abstract class NewsTeaserGroupDividerBinding extends ViewDataBinding {
    /**
     * A plain View whose background resource carries the chosen colour.
     */
    @NonNull
    public final android.view.View divider;

    /**
     * Wins over mHighlight when the subclass picks the colour.
     */
    @Bindable
    protected boolean mNegative;

    /**
     * Affects the colour only while mNegative is false.
     */
    @Bindable
    protected boolean mHighlight;

    protected NewsTeaserGroupDividerBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View divider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
    }

    /**
     * The subclass stores the flag and requests a rebind.
     */
    public abstract void setNegative(@Nullable boolean negative);

    @Nullable
    public boolean getNegative() {
        return mNegative;
    }

    /**
     * Implemented like setNegative, and it shares the same dirty bit in the subclass.
     */
    public abstract void setHighlight(@Nullable boolean highlight);

    @Nullable
    public boolean getHighlight() {
        return mHighlight;
    }

    @NonNull
    public static NewsTeaserGroupDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsTeaserGroupDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Binds the news_teaser_group_divider layout as this type.
        return ViewDataBinding.<NewsTeaserGroupDividerBinding>inflateInternal(inflater, R.layout.news_teaser_group_divider, root, attachToRoot, component);
    }

    @NonNull
    public static NewsTeaserGroupDividerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent.
        return inflate(inflater, null, false);
    }
}
