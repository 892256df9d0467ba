/*
 * Turns the generic row's two variables into view state. setData and setShowPicture store a value,
 * set the single dirty bit and request a rebind; executeBindings later clears the bit and writes
 * the title text and the picture visibility. Both variables share that one bit, so any change
 * recomputes every view. hasPendingBindings reports whether the bit is still set, and setVariable
 * routes BR ids to the typed setters.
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

public class NewsListGenericItemBindingImpl extends NewsListGenericItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps the three view ids to slots 1 to 3 of the array built by mapBindings. Slot 0 holds
        // the root, which the constructor casts to FrameLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutWrapper, 1);
        sViewsWithIds.put(R.id.listItemPicture, 2);
        sViewsWithIds.put(R.id.listItemTitle, 3);
    }

    @NonNull
    private final android.widget.FrameLayout mboundView0;

    /**
     * Starts with all bits set, so the binding counts as pending even before invalidateAll in the
     * constructor narrows it to 1.
     */
    private long mDirtyFlags = -1;

    public NewsListGenericItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private NewsListGenericItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0: no observable fields are tracked, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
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
        if (BR.data == variableId) {
            setData((fi.hs.android.news.segment.GenericListItemDelegate.Data) variable);
            return true;
        }
        if (BR.showPicture == variableId) {
            // safeUnbox turns a null Boolean into false, so setVariable(BR.showPicture, null)
            // hides the picture instead of throwing.
            setShowPicture(ViewDataBinding.safeUnbox((Boolean) variable));
            return true;
        }
        return false;
    }

    @Override
    public void setData(@Nullable fi.hs.android.news.segment.GenericListItemDelegate.Data data) {
        this.mData = data;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public void setShowPicture(@Nullable boolean showPicture) {
        this.mShowPicture = showPicture;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.showPicture);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reads and clears the flags under the same lock the setters use. A setter running
        // concurrently either lands before this snapshot or leaves the bit set for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if (dirtyFlags != 0) {
            fi.hs.android.common.api.model.Teaser teaser = mData == null ? null : mData.getTeaser();
            listItemTitle.setText(teaser == null ? null : teaser.getMainHeader());
            // Example: mShowPicture true and a teaser with a picture gives VISIBLE. A false flag,
            // a teaser without a picture, or a null mData (which also sets the title to null)
            // gives GONE.
            listItemPicture.setVisibility(mShowPicture && teaser != null && teaser.getPicture() != null ? View.VISIBLE : View.GONE);
        }
    }
}
