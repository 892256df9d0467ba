/*
 * Declares the typed view holder for the local news header layout: two child views exposed as
 * final fields, plus one bindable HeaderData variable. Callers get an instance from an inflate
 * overload, and every overload ends in inflateInternal with the news_local_news_header layout.
 * They then call setData, which a subclass implements to push the header onto the views.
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
 * Binding for news_local_news_header.
 */
public abstract class NewsLocalNewsHeaderBinding extends ViewDataBinding {
    /**
     * Receives the header colour when the subclass binds, so it is the view whose background
     * changes.
     */
    @NonNull
    public final android.widget.LinearLayout localNewsHeader;

    @NonNull
    public final android.widget.TextView localNewsTitle;

    /**
     * Holds the last value given to setData, and getData returns it as is, so it is null until the
     * first set.
     */
    @Bindable
    protected fi.hs.android.localnews.LocalNewsSegment.HeaderData mData;

    /**
     * The view arguments come from the subclass, already found by id in the inflated tree, and are
     * stored once here.
     */
    protected NewsLocalNewsHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout localNewsHeader, android.widget.TextView localNewsTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.localNewsHeader = localNewsHeader;
        this.localNewsTitle = localNewsTitle;
    }

    public abstract void setData(@Nullable fi.hs.android.localnews.LocalNewsSegment.HeaderData data);

    @Nullable
    public fi.hs.android.localnews.LocalNewsSegment.HeaderData getData() {
        return mData;
    }

    @NonNull
    public static NewsLocalNewsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the process-wide default binding component registered with DataBindingUtil, so
        // callers need not pass one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsLocalNewsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // All overloads land here, and inflateInternal turns the layout id into a binding whose
        // type matches this class.
        return ViewDataBinding.<NewsLocalNewsHeaderBinding>inflateInternal(inflater, R.layout.news_local_news_header, root, attachToRoot, component);
    }

    @NonNull
    public static NewsLocalNewsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the caller must add the root view to
        // a hierarchy itself.
        return inflate(inflater, null, false);
    }
}
