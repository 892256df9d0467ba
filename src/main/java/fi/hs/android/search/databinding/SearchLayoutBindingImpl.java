/*
 * Shows or hides the search screen's history-and-tags area according to the view model's search
 * mode. The root FrameLayout includes the history-and-tags layout, whose binding becomes a child
 * of this one: invalidation, pending checks and execution are each passed on to it. The view
 * model's state observable is watched as local field 0. A change to it marks the single dirty bit,
 * and the next executeBindings reads the mode again and sets the visibilities.
 */
package fi.hs.android.search.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.search.BR;
import fi.hs.android.search.R;

public class SearchLayoutBindingImpl extends SearchLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Root slot 0 holds one include, placed at binding slot 1, out of two slots in total.
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0,
            new String[] {"search_mode_history_tags_layout"},
            new int[] {1},
            new int[] {R.layout.search_mode_history_tags_layout});
        sViewsWithIds = null;
    }

    @NonNull
    private final android.widget.FrameLayout mboundView0;

    private long mDirtyFlags = -1;

    public SearchLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private SearchLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is declared, for the view model's state observable that executeBindings
        // registers.
        super(bindingComponent, root, 1
            , (SearchModeHistoryTagsLayoutBinding) bindings[1]);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        setContainedBinding(searchModeHistoryTagsLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        searchModeHistoryTagsLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (searchModeHistoryTagsLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((fi.hs.android.search.SearchFragment.ViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable fi.hs.android.search.SearchFragment.ViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change of the watched state, whatever its field id, marks the dirty bit and returns
        // true so that a rebind follows.
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if (dirtyFlags != 0) {
            if (mViewModel != null) {
                // Registers the state as field 0 on each rebind, so a newly set view model's state
                // takes over that field.
                updateRegistration(0, mViewModel.getState());
            }
            fi.hs.android.search.SearchFragment.SearchMode mode = mViewModel == null ? null : mViewModel.getState().get();
            // DEFAULT, HISTORY and TAGS show the area; any other mode, or a null view model (mode
            // is then null), hides the whole root with GONE.
            boolean historyOrTags = mode == fi.hs.android.search.SearchFragment.SearchMode.HISTORY || mode == fi.hs.android.search.SearchFragment.SearchMode.DEFAULT || mode == fi.hs.android.search.SearchFragment.SearchMode.TAGS;
            getRoot().setVisibility(historyOrTags ? View.VISIBLE : View.GONE);
            // The clear-history button is visible only in HISTORY; in TAGS, for example, the area
            // is visible and the button is GONE.
            searchModeHistoryTagsLayout.searchClearHistoryButton.setVisibility(mode == fi.hs.android.search.SearchFragment.SearchMode.HISTORY ? View.VISIBLE : View.GONE);
        }
        // Runs the included binding's own pending work even when nothing in this binding was
        // dirty.
        executeBindingsOn(searchModeHistoryTagsLayout);
    }
}
