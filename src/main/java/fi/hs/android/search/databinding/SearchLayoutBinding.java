/*
 * Declares the typed view handles and the view-model slot of the search layout, and inflates it
 * through the data-binding library with R.layout.search_layout. Each inflate overload ends in the
 * one that hands the default binding component, or a given one, to inflateInternal, which builds
 * the concrete binding. The included history-and-tags binding is passed in by the subclass
 * constructor and stays fixed for the binding's life. The view model is read here and written by
 * the subclass's setter, which also marks its bindings dirty.
 */
package fi.hs.android.search.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.search.R;

/**
 * Binding for search_layout.
 */
public abstract class SearchLayoutBinding extends ViewDataBinding {
    @NonNull
    public final SearchModeHistoryTagsLayoutBinding searchModeHistoryTagsLayout;

    @Bindable
    protected fi.hs.android.search.SearchFragment.ViewModel mViewModel;

    protected SearchLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, SearchModeHistoryTagsLayoutBinding searchModeHistoryTagsLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.searchModeHistoryTagsLayout = searchModeHistoryTagsLayout;
    }

    public abstract void setViewModel(@Nullable fi.hs.android.search.SearchFragment.ViewModel viewModel);

    @Nullable
    public fi.hs.android.search.SearchFragment.ViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static SearchLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SearchLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SearchLayoutBinding>inflateInternal(inflater, R.layout.search_layout, root, attachToRoot, component);
    }

    @NonNull
    public static SearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
