/*
 * Shows the saved_not_logged_in_fragment root only while the showLogin ObservableBoolean is set
 * and true, and hides it with GONE otherwise. Setting the variable, or a change in the boolean it
 * holds, sets the one dirty bit and asks for a rebind. executeBindings takes and clears the bits,
 * registers the current boolean in local field 0 and applies the visibility. The button and the
 * text are only looked up and are not bound.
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

public class SavedNotLoggedInFragmentBindingImpl extends SavedNotLoggedInFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The ids map to slots 1 and 2 of the bindings array, and slot 0 is the root, so
        // mapBindings is asked for 3 slots. The constructor casts slot 2 to the button and slot 1
        // to the text.
        sViewsWithIds.put(R.id.notLoggedInText, 1);
        sViewsWithIds.put(R.id.loginButton, 2);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    private long mDirtyFlags = -1;

    public SavedNotLoggedInFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private SavedNotLoggedInFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.fenravo.snap.button.SnapButton) bindings[2]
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
        // Any other id returns false, which tells the caller that the variable is not in this
        // layout.
        if (BR.showLogin == variableId) {
            setShowLogin((androidx.databinding.ObservableBoolean) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setShowLogin(@Nullable androidx.databinding.ObservableBoolean showLogin) {
        this.mShowLogin = showLogin;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.showLogin);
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if (dirtyFlags != 0) {
            // Registering again on every pass moves the listener to a newly set boolean, so later
            // flips of that boolean arrive through onFieldChange.
            updateRegistration(0, mShowLogin);
            getRoot().setVisibility(mShowLogin != null && mShowLogin.get() ? View.VISIBLE : View.GONE);
        }
    }
}
