/*
 * Gives typed access to the SearchEditText of the search_edittext_layout layout, which has no
 * binding variables. Each inflate method ends in inflateInternal with that layout id.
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
 * Binding for search_edittext_layout.
 */
public abstract class SearchEdittextLayoutBinding extends ViewDataBinding {
    /**
     * The search input view, which the subclass constructor passes in from the views found in the
     * layout.
     */
    @NonNull
    public final fi.hs.android.search.SearchEditText searchView;

    protected SearchEdittextLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, fi.hs.android.search.SearchEditText searchView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.searchView = searchView;
    }

    /**
     * Uses the default binding component.
     */
    @NonNull
    public static SearchEdittextLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The component given here replaces the default one that the three-argument form uses.
     */
    @NonNull
    @Deprecated
    public static SearchEdittextLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SearchEdittextLayoutBinding>inflateInternal(inflater, R.layout.search_edittext_layout, root, attachToRoot, component);
    }

    /**
     * Inflates without a parent and without attaching, so the caller adds the root to a view tree.
     */
    @NonNull
    public static SearchEdittextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
