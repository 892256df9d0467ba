/*
 * Declares the view handles and the data variable of the news_teaser_s layout, and inflates that
 * layout. The layout holds a wrapper LinearLayout and two nested bindings, one for the vignette
 * and one for the title and ingress content. A concrete subclass fills these fields in and
 * implements setData, after which getData returns the last value set. Every inflate overload ends
 * in ViewDataBinding.inflateInternal with R.layout.news_teaser_s.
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
 * Binding for news_teaser_s.
 */
public abstract class NewsTeaserSBinding extends ViewDataBinding {
    /**
     * Nested binding of the included news_teaser_s_m_l_xl_content layout; its title and ingress
     * views are reached through it.
     */
    @NonNull
    public final NewsTeaserSMLXlContentBinding content;

    @NonNull
    public final android.widget.LinearLayout layoutWrapper;

    @NonNull
    public final NewsTeaserVignetteBinding vignette;

    /**
     * Null until setData is called.
     */
    @Bindable
    protected fi.hs.android.news.NewsSegment.Data mData;

    protected NewsTeaserSBinding(Object _bindingComponent, View _root, int _localFieldCount, NewsTeaserSMLXlContentBinding content, android.widget.LinearLayout layoutWrapper, NewsTeaserVignetteBinding vignette) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
        this.layoutWrapper = layoutWrapper;
        this.vignette = vignette;
    }

    public abstract void setData(@Nullable fi.hs.android.news.NewsSegment.Data data);

    @Nullable
    public fi.hs.android.news.NewsSegment.Data getData() {
        return mData;
    }

    @NonNull
    public static NewsTeaserSBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsTeaserSBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsTeaserSBinding>inflateInternal(inflater, R.layout.news_teaser_s, root, attachToRoot, component);
    }

    @NonNull
    public static NewsTeaserSBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the view stays unattached, and LayoutInflater applies none of the root
        // element's layout_ attributes.
        return inflate(inflater, null, false);
    }
}
