/*
 * Declares the typed holder for the M link teaser layout, exposing a wrapper LinearLayout, a title
 * TextView and a nullable NewsSegment.Data variable. The three inflate overloads chain into
 * ViewDataBinding.inflateInternal with R.layout.news_teaser_link_m. A concrete subclass provides
 * setData, which stores the value and schedules the views to update.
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
 * Binding for news_teaser_link_m.
 */
public abstract class NewsTeaserLinkMBinding extends ViewDataBinding {
    /**
     * Target of the article click set by the subclass; it is not the layout root.
     */
    @NonNull
    public final android.widget.LinearLayout layoutWrapper;

    @NonNull
    public final android.widget.TextView teaserTitle;

    /**
     * Written by the subclass's setData and read back by getData; null is allowed.
     */
    @Bindable
    protected fi.hs.android.news.NewsSegment.Data mData;

    protected NewsTeaserLinkMBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout layoutWrapper, android.widget.TextView teaserTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutWrapper = layoutWrapper;
        this.teaserTitle = teaserTitle;
    }

    public abstract void setData(@Nullable fi.hs.android.news.NewsSegment.Data data);

    @Nullable
    public fi.hs.android.news.NewsSegment.Data getData() {
        return mData;
    }

    @NonNull
    public static NewsTeaserLinkMBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The other overloads end here, passing the component on unchanged.
     */
    @NonNull
    @Deprecated
    public static NewsTeaserLinkMBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsTeaserLinkMBinding>inflateInternal(inflater, R.layout.news_teaser_link_m, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the view comes back detached and without container layout
     * params.
     */
    @NonNull
    public static NewsTeaserLinkMBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
