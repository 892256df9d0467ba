/*
 * Binds the tag list screen. It finds the frame, list, no-tags button and login button by id and
 * keeps three variables: hasTags, inSuggestedTagsActivity and loggedIn. From these it sets the
 * visibility of the two buttons. Each setter, and each change of a watched ObservableBoolean, sets
 * the single dirty bit and asks for a rebind. executeBindings then takes the bits under the lock,
 * moves the listeners to the current observables and recomputes both visibilities together.
 */
package fi.hs.android.tag.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.tag.BR;
import fi.hs.android.tag.R;

public class TagFragmentBindingImpl extends TagFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot indexes for mapBindings. Slot 0 is the root FrameLayout, so the ids start at 1 and
        // the array needs 5 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.frameLayout, 1);
        sViewsWithIds.put(R.id.recyclerView, 2);
        sViewsWithIds.put(R.id.noTagsButton, 3);
        sViewsWithIds.put(R.id.loginButton, 4);
    }

    @NonNull
    private final android.widget.FrameLayout mboundView0;

    /**
     * Starts at -1 with every bit set, so the binding counts as pending until the first
     * executeBindings clears it.
     */
    private long mDirtyFlags = -1;

    public TagFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private TagFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable fields this binding watches: slot 0 for hasTags and
        // slot 1 for loggedIn, matching the updateRegistration calls below.
        super(bindingComponent, root, 2
            , (com.fenravo.android.ui.RecyclerViewTouchDelegate) bindings[1]
            , (com.fenravo.snap.button.SnapButton) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        setRootTag(root);
        // Schedules the first pass, so the buttons get a visibility before any variable is set.
        // Example: nothing set means noTagsButton is VISIBLE and loginButton is GONE.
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
        // Any other id returns false, so the caller learns this layout has no such variable.
        if (BR.hasTags == variableId) {
            setHasTags((androidx.databinding.ObservableBoolean) variable);
            return true;
        }
        if (BR.inSuggestedTagsActivity == variableId) {
            setInSuggestedTagsActivity((java.lang.Boolean) variable);
            return true;
        }
        if (BR.loggedIn == variableId) {
            setLoggedIn((androidx.databinding.ObservableBoolean) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setHasTags(@Nullable androidx.databinding.ObservableBoolean hasTags) {
        // The field is written before the dirty bit, so a pass started by this setter already
        // reads the new value.
        this.mHasTags = hasTags;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.hasTags);
        super.requestRebind();
    }

    @Override
    public void setInSuggestedTagsActivity(@Nullable java.lang.Boolean inSuggestedTagsActivity) {
        this.mInSuggestedTagsActivity = inSuggestedTagsActivity;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.inSuggestedTagsActivity);
        super.requestRebind();
    }

    @Override
    public void setLoggedIn(@Nullable androidx.databinding.ObservableBoolean loggedIn) {
        this.mLoggedIn = loggedIn;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.loggedIn);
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
        // Reading and clearing the bits is one locked step. A setter that runs during a pass sets
        // the bit again, and the next pass picks up its change instead of losing it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if (dirtyFlags != 0) {
            // Moves the listener to the current holder. A replaced holder, or a null one, is no
            // longer watched.
            updateRegistration(0, mHasTags);
            updateRegistration(1, mLoggedIn);
            boolean hasTags = mHasTags != null && mHasTags.get();
            // A null loggedIn counts as logged in, and a null hasTags as no tags. Example: hasTags
            // false, inSuggestedTagsActivity null and loggedIn false make both buttons VISIBLE.
            // With inSuggestedTagsActivity TRUE the no-tags button is GONE.
            boolean loggedIn = mLoggedIn == null || mLoggedIn.get();
            noTagsButton.setVisibility(hasTags || Boolean.TRUE.equals(mInSuggestedTagsActivity) ? View.GONE : View.VISIBLE);
            loginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        }
    }
}
