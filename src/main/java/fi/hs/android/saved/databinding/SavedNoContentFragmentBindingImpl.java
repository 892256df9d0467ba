/*
 * Shows the saved_no_content_fragment root only while the noSavedArticles ObservableBoolean is set
 * and true, and hides it with GONE otherwise. Both a setter call and a change of the observed
 * boolean set the single dirty bit and ask for a rebind. executeBindings then takes and clears the
 * bits, registers the current boolean in local field 0 and applies the visibility. Because of that
 * registration, flipping the boolean later is enough, and the setter need not be called again.
 */
package fi.hs.android.saved.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.saved.BR;
import fi.hs.android.saved.R;

public class SavedNoContentFragmentBindingImpl extends SavedNoContentFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Maps the text view id to slot 1 of the bindings array. Slot 0 holds the root layout,
        // which is why mapBindings is asked for two slots.
        sViewsWithIds.put(R.id.noContentText, 1);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    private long mDirtyFlags = -1;

    public SavedNoContentFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private SavedNoContentFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, which is the slot that tracks noSavedArticles.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.noSavedArticles == variableId) {
            setNoSavedArticles((androidx.databinding.ObservableBoolean) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setNoSavedArticles(@Nullable androidx.databinding.ObservableBoolean noSavedArticles) {
        this.mNoSavedArticles = noSavedArticles;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.noSavedArticles);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are copied and cleared under the same lock the setters use, so a mark made
        // after the copy stays set for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if (dirtyFlags != 0) {
            updateRegistration(0, mNoSavedArticles);
            // Example: a null or false value gives GONE, and true gives VISIBLE.
            getRoot().setVisibility(mNoSavedArticles != null && mNoSavedArticles.get() ? View.VISIBLE : View.GONE);
        }
    }
}
