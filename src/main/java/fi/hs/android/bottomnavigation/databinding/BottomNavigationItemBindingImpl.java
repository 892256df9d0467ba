/*
 * Binds one variable, an item, into the view passed to the super constructor as layout_2. setItem
 * and invalidateAll each set a dirty bit under the lock and request a rebind. executeBindings
 * later copies and clears the bits, then pushes the item to layout_2 when either bit is set. The
 * field starts with every bit set, and the constructor then calls invalidateAll, which leaves only
 * 0x2.
 */
package fi.hs.android.bottomnavigation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.hs.android.bottomnavigation.BR;

/**
 * Dirty bits: 0x1 item, 0x2 full invalidation.
 */
public class BottomNavigationItemBindingImpl extends BottomNavigationItemBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;

    public BottomNavigationItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 1 is the number of bound views to collect; both lookup tables are null here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private BottomNavigationItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields means no observable is registered for change tracking, so onFieldChange
        // has nothing to react to and returns false.
        super(bindingComponent, root, 0
            , (fi.hs.android.bottomnavigation.BottomNavigationItem) bindings[0]
            );
        this.layout_2.setTag(null);
        setRootTag(root);
        // Makes the first pass run even if setItem is never called, passing a null item.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 becomes 0x2; the result is the same
                // because executeBindings tests both bits with 0x3.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // item is the only variable here, and any other id returns false.
        if (BR.item == variableId) {
            setItem((fi.hs.android.bottomnavigation.BottomNavigationView.Item) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable fi.hs.android.bottomnavigation.BottomNavigationView.Item Item) {
        // The item is stored before the flag is set under the lock, so a pass that sees the flag
        // reads the new item.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under one lock means a concurrent setItem either lands in this
            // pass or marks the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fi.hs.android.bottomnavigation.BottomNavigationView.Item item = mItem;
        // 0x3 covers both bits, so after the constructor (flags 0x2) the item is pushed, and after
        // setItem (0x1) it is pushed too.
        if ((dirtyFlags & 0x3L) != 0) {
            // app:item on the entry view
            this.layout_2.setItem(item);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
