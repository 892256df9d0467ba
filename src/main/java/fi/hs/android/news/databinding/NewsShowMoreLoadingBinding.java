/*
 * Typed holder for the show-more loading layout. It exposes a single progress bar and has no
 * bindable variables. The inflate overloads differ only in their defaults: the shorter forms fill
 * in the parent, the attach flag and the default component, and all of them reach inflateInternal
 * with news_show_more_loading.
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
 * Binding for news_show_more_loading.
 */
public abstract class NewsShowMoreLoadingBinding extends ViewDataBinding {
    /**
     * The only view exposed, so callers show or hide loading through it directly.
     */
    @NonNull
    public final android.widget.ProgressBar loadingProgress;

    /**
     * The local field count is passed through unchanged to the base binding.
     */
    protected NewsShowMoreLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ProgressBar loadingProgress) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingProgress = loadingProgress;
    }

    @NonNull
    public static NewsShowMoreLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsShowMoreLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Casts the inflated binding to this type for the news_show_more_loading layout.
        return ViewDataBinding.<NewsShowMoreLoadingBinding>inflateInternal(inflater, R.layout.news_show_more_loading, root, attachToRoot, component);
    }

    @NonNull
    public static NewsShowMoreLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root's layout parameters are not resolved against a container.
        return inflate(inflater, null, false);
    }
}
