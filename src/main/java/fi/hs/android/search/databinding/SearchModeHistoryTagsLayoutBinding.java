/*
 * Holds the history-and-tags layout's view handles, a RecyclerView and the clear-history button,
 * which the search layout's binding shows or hides. The static inflate overloads reach
 * inflateInternal with R.layout.search_mode_history_tags_layout, passing the default binding
 * component unless one is given. The concrete binding calls the constructor with views already
 * found in the inflated tree.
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
 * Binding for search_mode_history_tags_layout.
 */
public abstract class SearchModeHistoryTagsLayoutBinding extends ViewDataBinding {
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView historyTagsRecyclerView;

    @NonNull
    public final com.fenravo.snap.button.SnapButton searchClearHistoryButton;

    /**
     * The views arrive already cast by the subclass; this constructor only stores them in the
     * final fields.
     */
    protected SearchModeHistoryTagsLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView historyTagsRecyclerView, com.fenravo.snap.button.SnapButton searchClearHistoryButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.historyTagsRecyclerView = historyTagsRecyclerView;
        this.searchClearHistoryButton = searchClearHistoryButton;
    }

    @NonNull
    public static SearchModeHistoryTagsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SearchModeHistoryTagsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SearchModeHistoryTagsLayoutBinding>inflateInternal(inflater, R.layout.search_mode_history_tags_layout, root, attachToRoot, component);
    }

    @NonNull
    public static SearchModeHistoryTagsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment; the caller places the root.
        return inflate(inflater, null, false);
    }
}
