/*
 * Concrete side menu binding with no variables, so binding work comes down to clearing its dirty
 * state. The public constructor collects the layout's tagged view, hands it to the parent as the
 * list, clears its tag and schedules a first bind; invalidateAll, hasPendingBindings and
 * executeBindings then share the single dirty flag field under the instance lock.
 */
package fi.hs.android.front.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * No variables: only the view is looked up.
 */
public class FrontSideMenuBindingImpl extends FrontSideMenuBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;

    public FrontSideMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the layout's one tagged view into a one-element array for the private
        // constructor, which casts slot 0 to the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private FrontSideMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[0]
            );
        // Clears the binding tag that mapBindings used to find the view.
        this.menuList.setTag(null);
        setRootTag(root);
        // Sets bit 0x1 and requests a rebind, so executeBindings runs once and clears it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables, so every id is reported as not handled.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing to bind; zeroing the flags makes hasPendingBindings return false until the
            // next invalidation.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
