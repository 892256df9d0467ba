/*
 * Declares the holder for the live indicator 20 layout, which exposes no view fields, only a
 * nullable NewsSegment.Data variable. The inflate overloads chain to
 * ViewDataBinding.inflateInternal with R.layout.news_teaser_live_indicator20. Whatever the layout
 * shows comes from that variable once a concrete subclass's setData stores it and schedules a
 * rebind.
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
 * Binding for news_teaser_live_indicator20.
 */
public abstract class NewsTeaserLiveIndicator20Binding extends ViewDataBinding {
    /**
     * The only state this holder adds; getData returns it as stored, possibly null.
     */
    @Bindable
    protected fi.hs.android.news.NewsSegment.Data mData;

    /**
     * Takes no view arguments because the layout has no views with ids to hand back.
     */
    protected NewsTeaserLiveIndicator20Binding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setData(@Nullable fi.hs.android.news.NewsSegment.Data data);

    @Nullable
    public fi.hs.android.news.NewsSegment.Data getData() {
        return mData;
    }

    @NonNull
    public static NewsTeaserLiveIndicator20Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The other overloads end here, passing the component on unchanged.
     */
    @NonNull
    @Deprecated
    public static NewsTeaserLiveIndicator20Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsTeaserLiveIndicator20Binding>inflateInternal(inflater, R.layout.news_teaser_live_indicator20, root, attachToRoot, component);
    }

    /**
     * Inflates without a parent, so the view stays detached with no container layout params.
     */
    @NonNull
    public static NewsTeaserLiveIndicator20Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
