/*
 * Binds the negative flag onto the group tail background. setNegative stores the flag, sets the
 * single dirty bit and requests a rebind. executeBindings then chooses between a negative
 * background colour and transparency. The constructor maps views by id and invalidates, so the
 * background is set even if the flag is never assigned.
 */
package fi.hs.android.news.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.news.BR;
import fi.hs.android.news.R;

public class NewsTeaserGroupTailBindingImpl extends NewsTeaserGroupTailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The tail view fills slot 1, after the root in slot 0.
        sViewsWithIds.put(R.id.groupTail, 1);
    }

    @NonNull
    private final android.widget.FrameLayout mboundView0;

    /**
     * Starts nonzero, and only executeBindings resets it.
     */
    private long mDirtyFlags = -1;

    public NewsTeaserGroupTailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the FrameLayout root and the tail view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private NewsTeaserGroupTailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        setRootTag(root);
        // The first bind applies the transparent default.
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
        // Only the negative id is accepted; anything else returns false.
        if (BR.negative == variableId) {
            // A null Boolean unboxes to false, which gives a transparent tail.
            setNegative(ViewDataBinding.safeUnbox((Boolean) variable));
            return true;
        }
        return false;
    }

    @Override
    public void setNegative(@Nullable boolean negative) {
        this.mNegative = negative;
        synchronized (this) {
            // The one bit covers the one flag.
            mDirtyFlags |= 1L;
        }
        // Listeners learn of the change before the rebind is scheduled.
        notifyPropertyChanged(BR.negative);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Copy and clear under the lock so a concurrent set is not lost.
            mDirtyFlags = 0;
        }
        // Nonzero whenever a set or invalidate happened since the last bind.
        if (dirtyFlags != 0) {
            // true gives the news_negative_background colour; false gives the platform's
            // transparent colour.
            groupTail.setBackgroundResource(mNegative ? fi.hs.android.news.R.color.news_negative_background : android.R.color.transparent);
        }
    }
}
