/*
 * Wires the front_activity layout into nine binding slots, seven views and two included bindings,
 * and pushes subscribeButtonData into the included top-center widget. setSubscribeButtonData sets
 * dirty bit 0x1, and invalidateAll sets 0x2 and also invalidates both included bindings.
 * executeBindings takes and clears the flags under the lock, calls setData on the widget when
 * either bit was set, and then always runs the pending bindings of both includes.
 */
package fi.hs.android.front.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.fenravo.snap.app.R;
import fi.hs.android.front.BR;
import fi.hs.android.fronttopcenterwidget.FrontTopCenterWidgetData;
import fi.hs.android.fronttopcenterwidget.databinding.FrontTopCenterWidgetBinding;

/**
 * Dirty bits: 0x1 subscribeButtonData, 0x2 full invalidation.
 */
public class FrontActivityBindingImpl extends FrontActivityBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;
    static {
        // Nine binding slots: 0 to 6 are views in this layout, 7 and 8 are included bindings. The
        // toolbar (slot 2) includes front_top_center_widget into slot 7, the drawer (slot 0)
        // includes front_side_menu into slot 8.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
        // Slot 8 must match the FrontSideMenuBinding cast in the private constructor, and slot 7
        // below must match the FrontTopCenterWidgetBinding cast.
        sIncludes.setIncludes(0,
            new String[] {"front_side_menu"},
            new int[] {8},
            new int[] {R.layout.front_side_menu});
        sIncludes.setIncludes(2,
            new String[] {"front_top_center_widget"},
            new int[] {7},
            new int[] {R.layout.front_top_center_widget});
    }

    public FrontActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private FrontActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (fi.hs.android.bottomnavigation.BottomNavigationView) bindings[6]
            , (FrontTopCenterWidgetBinding) bindings[7]
            , (FrontSideMenuBinding) bindings[8]
            );
        this.drawerLayout.setTag(null);
        this.appBarLayout.setTag(null);
        this.toolbar.setTag(null);
        this.toolbarItemContainer.setTag(null);
        this.contentLayout.setTag(null);
        this.libraryLayout.setTag(null);
        this.bottomNavigation.setTag(null);
        // Makes both included bindings report to this one, so their rebinds are driven from this
        // binding's executeBindings through executeBindingsOn.
        setContainedBinding(this.subscribeButtonLayout);
        setContainedBinding(this.right);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, so a pending 0x1 is dropped, but 0x2 alone still
                // passes the 0x3 test in executeBindings, so the widget data is pushed either way.
                mDirtyFlags = 0x2L;
        }
        subscribeButtonLayout.invalidateAll();
        right.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The includes are asked only when this binding's own flags show nothing pending.
        return subscribeButtonLayout.hasPendingBindings() || right.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the subscribeButtonData id is accepted; any other id returns false and changes
        // nothing.
        if (BR.subscribeButtonData == variableId) {
            setSubscribeButtonData((FrontTopCenterWidgetData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSubscribeButtonData(@Nullable FrontTopCenterWidgetData SubscribeButtonData) {
        this.mSubscribeButtonData = SubscribeButtonData;
        synchronized(this) {
            // ORs the bit in, so a pending full invalidation 0x2 is kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.subscribeButtonData);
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
            dirtyFlags = mDirtyFlags;
            // Flags are copied and cleared together, so a setter that runs after this point sets a
            // fresh bit and gets its own rebind.
            mDirtyFlags = 0;
        }
        FrontTopCenterWidgetData subscribeButtonData = mSubscribeButtonData;
        // Example: after only setSubscribeButtonData the flags are 0x1, and 0x1 & 0x3 is nonzero,
        // so setData runs; with flags at 0 the widget keeps its data.
        if ((dirtyFlags & 0x3L) != 0) {
            this.subscribeButtonLayout.setData(subscribeButtonData);
        }
        // Runs even when this binding had no dirty bits, so pending changes inside either include
        // are still applied.
        executeBindingsOn(subscribeButtonLayout);
        executeBindingsOn(right);
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
