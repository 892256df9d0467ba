/*
 * Declares the single vignette title TextView and the data variable of the news_teaser_vignette
 * layout, and inflates that layout. A concrete subclass implements setData. getData returns the
 * last value set, or null before any. Every inflate overload reaches
 * ViewDataBinding.inflateInternal with R.layout.news_teaser_vignette.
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
 * Binding for news_teaser_vignette.
 */
public abstract class NewsTeaserVignetteBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView vignetteTitle;

    /**
     * Null until setData runs; a null value makes the binding pass hide the title.
     */
    @Bindable
    protected fi.hs.android.news.NewsSegment.Data mData;

    protected NewsTeaserVignetteBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView vignetteTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.vignetteTitle = vignetteTitle;
    }

    public abstract void setData(@Nullable fi.hs.android.news.NewsSegment.Data data);

    @Nullable
    public fi.hs.android.news.NewsSegment.Data getData() {
        return mData;
    }

    @NonNull
    public static NewsTeaserVignetteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component set through DataBindingUtil, which is null when none
        // was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsTeaserVignetteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsTeaserVignetteBinding>inflateInternal(inflater, R.layout.news_teaser_vignette, root, attachToRoot, component);
    }

    @NonNull
    public static NewsTeaserVignetteBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, not attached.
        return inflate(inflater, null, false);
    }
}
