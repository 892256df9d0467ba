/*
 * Declares the view handles and the data variable of the news_teaser_xl layout, and inflates that
 * layout. Besides a content LinearLayout it holds an ImageView, a plain overlay View and a nested
 * NewsTeaserLiveIndicatorFullWidthBinding. A subclass implements setData, and getData returns the
 * last value passed to it, or null before any. The inflate overloads end in
 * ViewDataBinding.inflateInternal with R.layout.news_teaser_xl.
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
 * Binding for news_teaser_xl.
 */
public abstract class NewsTeaserXlBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout content;

    @NonNull
    public final android.widget.ImageView image;

    /**
     * A nested binding rather than a view; its own views and variables are reached through it.
     */
    @NonNull
    public final NewsTeaserLiveIndicatorFullWidthBinding liveArticle;

    /**
     * Typed as a plain View, so only View methods apply without a cast.
     */
    @NonNull
    public final android.view.View overlay;

    @Bindable
    protected fi.hs.android.news.NewsSegment.Data mData;

    /**
     * Parameters arrive in alphabetical field order, and subclasses must pass their views in that
     * order.
     */
    protected NewsTeaserXlBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout content, android.widget.ImageView image, NewsTeaserLiveIndicatorFullWidthBinding liveArticle, android.view.View overlay) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
        this.image = image;
        this.liveArticle = liveArticle;
        this.overlay = overlay;
    }

    public abstract void setData(@Nullable fi.hs.android.news.NewsSegment.Data data);

    @Nullable
    public fi.hs.android.news.NewsSegment.Data getData() {
        return mData;
    }

    @NonNull
    public static NewsTeaserXlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the default component set through DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsTeaserXlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsTeaserXlBinding>inflateInternal(inflater, R.layout.news_teaser_xl, root, attachToRoot, component);
    }

    @NonNull
    public static NewsTeaserXlBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
