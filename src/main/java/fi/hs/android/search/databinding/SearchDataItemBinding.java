/*
 * Gives typed access to the text view and the data variable of the search_data_item layout, which
 * is one row under the search field. Each inflate method ends in inflateInternal with that layout,
 * and the concrete subclass implements setData and binds the value to the views.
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
 * Binding for search_data_item.
 */
public abstract class SearchDataItemBinding extends ViewDataBinding {
    /**
     * The subclass constructor passes this in from the views found in the layout.
     */
    @NonNull
    public final android.widget.TextView searchDataText;

    /**
     * Holds the row value last given to setData and stays null until then; getData returns it.
     */
    @Bindable
    protected fi.hs.android.search.SearchDataDelegateData mData;

    protected SearchDataItemBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView searchDataText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.searchDataText = searchDataText;
    }

    public abstract void setData(@Nullable fi.hs.android.search.SearchDataDelegateData data);

    @Nullable
    public fi.hs.android.search.SearchDataDelegateData getData() {
        return mData;
    }

    /**
     * Uses the default binding component.
     */
    @NonNull
    public static SearchDataItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SearchDataItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SearchDataItemBinding>inflateInternal(inflater, R.layout.search_data_item, root, attachToRoot, component);
    }

    /**
     * Inflates without a parent and without attaching.
     */
    @NonNull
    public static SearchDataItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
