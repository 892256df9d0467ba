/*
 * Binds one tag row. The root LinearLayout includes checked_image_view as a child binding in slot
 * 1, and the title TextView is in slot 2. The row has a single variable, data. setData stores it,
 * and executeBindings passes it to the child binding and writes the tag's title into the TextView.
 * Invalidation and pending checks also reach into the child, and every pass ends by running the
 * child's own pending bindings.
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

public class TagItemBindingImpl extends TagItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Three slots. Index 0 means the include sits directly inside the root view.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0,
            new String[] {"checked_image_view"},
            new int[] {1},
            new int[] {R.layout.checked_image_view});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tagTitle, 2);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    private long mDirtyFlags = -1;

    public TagItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private TagItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields: the data object is not watched, so only setData triggers a refresh.
        super(bindingComponent, root, 0
            , (com.fenravo.snap.checkedimageview.databinding.CheckedImageViewBinding) bindings[1]
            , (android.widget.TextView) bindings[2]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Links the child binding to this one, so the child's rebind requests go through this
        // binding.
        setContainedBinding(checkedView);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // The child is invalidated too, so a full refresh also redraws the check image.
        checkedView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A row still counts as pending while the child has unbound changes, even if this
        // binding's bit is clear.
        if (checkedView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.data == variableId) {
            setData((com.fenravo.snap.checkedimageview.CheckedImageViewData) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setData(@Nullable com.fenravo.snap.checkedimageview.CheckedImageViewData data) {
        this.mData = data;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered, so no field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if (dirtyFlags != 0) {
            checkedView.setData(mData);
            // Null data clears the title text. Otherwise the title of the data's tag is shown.
            tagTitle.setText(mData == null ? null : mData.getTag().getTitle());
        }
        // Runs outside the dirty check, so the child's own changes are bound on every pass of this
        // row.
        executeBindingsOn(checkedView);
    }
}
