/*
 * Exposes the news list screen's layout: a toolbar, an inner linear layout, a swipe-to-refresh
 * container wrapping a frame, and the RecyclerView that holds the feed. It declares no variables,
 * so callers set up the views directly after inflating. Every static overload goes through
 * inflateInternal with R.layout.news_fragment.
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
 * Binding for news_fragment.
 */
public abstract class NewsFragmentBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout frameInternalLayout;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final android.widget.FrameLayout swipeRefreshContent;

    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;

    /**
     * Parameters follow the field order here, which differs from the slot order the subclass reads
     * them from.
     */
    protected NewsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout frameInternalLayout, androidx.recyclerview.widget.RecyclerView recyclerView, androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh, android.widget.FrameLayout swipeRefreshContent, androidx.appcompat.widget.Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameInternalLayout = frameInternalLayout;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.swipeRefreshContent = swipeRefreshContent;
        this.toolbar = toolbar;
    }

    @NonNull
    public static NewsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The component is an untyped Object and is passed straight through to inflateInternal.
     */
    @NonNull
    @Deprecated
    public static NewsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsFragmentBinding>inflateInternal(inflater, R.layout.news_fragment, root, attachToRoot, component);
    }

    /**
     * Shorthand for no parent and no attachment, so the caller must add the root view where it is
     * needed.
     */
    @NonNull
    public static NewsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
