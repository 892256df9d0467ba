/*
 * Builds the edition cover binding from an inflated view tree and renders an
 * EditionCoverDelegate.Data into it. setData, also reached through setVariable with BR.data,
 * stores the value, marks dirty bit 1 and requests a rebind. executeBindings then converts the
 * cover to EditionData, sets the title, and asks the binding component's picture loader to load
 * the picture or hide the view.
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

public class NewsEditionCoverBindingImpl extends NewsEditionCoverBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.editionCover, 1);
        sViewsWithIds.put(R.id.editionCoverPicture, 2);
        sViewsWithIds.put(R.id.editionCoverTitle, 3);
    }

    @NonNull
    private final android.widget.FrameLayout mboundView0;

    /**
     * Starts with all bits set, so the first pass runs even before setData is called.
     */
    private long mDirtyFlags = -1;

    public NewsEditionCoverBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private NewsEditionCoverBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]);
        // Requires the layout's root to be a FrameLayout for this cast to succeed.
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
            setData((fi.hs.android.news.EditionCoverDelegate.Data) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setData(@Nullable fi.hs.android.news.EditionCoverDelegate.Data data) {
        this.mData = data;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.data);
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
            mDirtyFlags = 0;
        }
        if (dirtyFlags != 0) {
            // Every step is null-guarded: with no data, the title is cleared and the loader
            // receives a null picture. toEditionData runs again on each pass; its result is not
            // kept.
            fi.hs.android.common.api.model.EditionData edition = mData == null ? null : mData.getCover().toEditionData();
            editionCoverTitle.setText(edition == null ? null : edition.getTitle());
            // mBindingComponent is the component given at inflation. It must supply
            // getPictureLoader, because this line calls it without a null check.
            mBindingComponent.getPictureLoader().loadPictureOrGone(editionCoverPicture, edition == null ? null : edition.getPicture());
        }
    }
}
