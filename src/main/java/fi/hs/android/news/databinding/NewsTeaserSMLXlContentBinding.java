/*
 * Declares the title and ingress TextViews and the two binding variables, data and size, of the
 * news_teaser_s_m_l_xl_content layout, and inflates that layout. A concrete subclass implements
 * both setters. The getters return whatever was last set, or null before that. The inflate
 * overloads all end in ViewDataBinding.inflateInternal with that layout id.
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
 * Binding for news_teaser_s_m_l_xl_content.
 */
public abstract class NewsTeaserSMLXlContentBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView teaserIngress;

    @NonNull
    public final android.widget.TextView teaserTitle;

    @Bindable
    protected fi.hs.android.news.NewsSegment.Data mData;

    /**
     * Size code set by the enclosing teaser; the value "S" makes the binding pass drop the
     * ingress.
     */
    @Bindable
    protected java.lang.String mSize;

    /**
     * The ingress comes before the title here, and a subclass must pass its views in that order.
     */
    protected NewsTeaserSMLXlContentBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView teaserIngress, android.widget.TextView teaserTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.teaserIngress = teaserIngress;
        this.teaserTitle = teaserTitle;
    }

    public abstract void setData(@Nullable fi.hs.android.news.NewsSegment.Data data);

    @Nullable
    public fi.hs.android.news.NewsSegment.Data getData() {
        return mData;
    }

    public abstract void setSize(@Nullable java.lang.String size);

    @Nullable
    public java.lang.String getSize() {
        return mSize;
    }

    @NonNull
    public static NewsTeaserSMLXlContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsTeaserSMLXlContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsTeaserSMLXlContentBinding>inflateInternal(inflater, R.layout.news_teaser_s_m_l_xl_content, root, attachToRoot, component);
    }

    @NonNull
    public static NewsTeaserSMLXlContentBinding inflate(@NonNull LayoutInflater inflater) {
        // Unattached, and without a parent's layout parameters.
        return inflate(inflater, null, false);
    }
}
