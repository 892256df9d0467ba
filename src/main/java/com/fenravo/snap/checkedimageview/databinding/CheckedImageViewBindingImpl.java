/*
 * Carries out CheckedImageViewBinding. Each setter stores its value, marks a dirty bit and asks
 * for a rebind. The two ObservableBoolean fields of the data report changes through onFieldChange,
 * which marks their own bits. executeBindings then takes and clears the bits under the lock and
 * updates only the views whose inputs changed: the checked state, the image url through the
 * binding component's picture loader, and the sizes of the check mark and the image.
 */
package com.fenravo.snap.checkedimageview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenravo.snap.checkedimageview.BR;

/**
 * Dirty bits: 0x1 data.follow, 0x2 data.wasFollowed, 0x4 checkSize, 0x8 data, 0x10 imageSize, 0x20
 * full invalidation. The check mark shows data.follow || data.wasFollowed. Clicks are left to the
 * view's own image listener (ImageViewWithCheckMarkLinearLayout.listener).
 */
public class CheckedImageViewBindingImpl extends CheckedImageViewBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;

    public CheckedImageViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Index 0 is the root, 1 the image and 2 the check mark (tags binding_1, binding_2).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public CheckedImageViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields: slot 0 is data.follow, slot 1 data.wasFollowed.
        super(bindingComponent, root, 2
            , (com.fenravo.snap.checkedimageview.ImageViewWithCheckMarkLinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            );
        // The binding tags were only needed to find the views in mapBindings. Clearing them leaves
        // the tags free, and setRootTag then links the root to this binding.
        this.checkedImageView.setTag(null);
        this.checkedImageViewCheck.setTag(null);
        this.checkedImageViewImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 falls inside every mask used in executeBindings (0x2b, 0x28, 0x24, 0x30),
                // so all branches run.
                mDirtyFlags = 0x20L;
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
        if (BR.checkSize == variableId) {
            setCheckSize((java.lang.Float) variable);
        }
        else if (BR.data == variableId) {
            setData((com.fenravo.snap.checkedimageview.CheckedImageViewData) variable);
        }
        else if (BR.imageSize == variableId) {
            setImageSize((java.lang.Float) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCheckSize(@Nullable java.lang.Float CheckSize) {
        this.mCheckSize = CheckSize;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Tells observers of the binding that checkSize changed; the views are only updated later,
        // in executeBindings.
        notifyPropertyChanged(BR.checkSize);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable com.fenravo.snap.checkedimageview.CheckedImageViewData Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }
    @Override
    public void setImageSize(@Nullable java.lang.Float ImageSize) {
        this.mImageSize = ImageSize;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.imageSize);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataFollow((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeDataWasFollowed((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeDataFollow(androidx.databinding.ObservableBoolean DataFollow, int fieldId) {
        // Only a whole-value change (BR._all, which ObservableBoolean reports on set) sets the
        // bit. Returning true makes the base class ask for a rebind, while other field ids answer
        // false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeDataWasFollowed(androidx.databinding.ObservableBoolean DataWasFollowed, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the bits together under the lock means a change made during
            // binding sets fresh bits and is bound on the next pass rather than lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.fenravo.snap.checkedimageview.CheckedImageViewData data = mData;
        java.lang.Float checkSize = mCheckSize;
        java.lang.Float imageSize = mImageSize;
        androidx.databinding.ObservableBoolean dataFollow = null;
        androidx.databinding.ObservableBoolean dataWasFollowed = null;
        boolean dataFollowGetDataWasFollowedGet = false;
        java.lang.String dataTagPictureUrl = null;

        // 0x2b covers data.follow, data.wasFollowed, data and full invalidation, and any of them
        // can change the checked state. Example: if only data.wasFollowed changes, dirty is 0x2.
        // Then 0x2 & 0x2b is nonzero but 0x2 & 0x28 is zero, so the url is not read again.
        if ((dirtyFlags & 0x2bL) != 0) {
            if ((dirtyFlags & 0x28L) != 0) {
                // A null data, tag or picture leaves the url null, which is still passed to the
                // loader.
                if (data != null) {
                    // read data.tag.picture.url
                    fi.hs.android.common.api.providers.Tag dataTag = data.getTag();
                    fi.hs.android.common.api.model.BoaPicture dataTagPicture = dataTag != null ? dataTag.getPicture() : null;
                    dataTagPictureUrl = dataTagPicture != null ? dataTagPicture.getUrl() : null;
                }
            }
            if (data != null) {
                // read data.follow
                dataFollow = data.getFollow();
                // read data.wasFollowed
                dataWasFollowed = data.getWasFollowed();
            }
            // After a new data object, the old booleans stop being watched and the new ones are
            // observed in slots 0 and 1; a null value just removes that registration.
            updateRegistration(0, dataFollow);
            updateRegistration(1, dataWasFollowed);
            // read data.follow.get() || data.wasFollowed.get()
            dataFollowGetDataWasFollowedGet = (dataFollow != null && dataFollow.get()) || (dataWasFollowed != null && dataWasFollowed.get());
        }
        if ((dirtyFlags & 0x2bL) != 0) {
            com.fenravo.snap.checkedimageview.ImageViewWithCheckMarkLinearLayoutKt.checkedImageViewIsChecked(this.checkedImageView, dataFollowGetDataWasFollowedGet);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.mBindingComponent.getTagPictureLoader().checkedImageViewImageUrl(this.checkedImageView, dataTagPictureUrl);
        }
        // Example: setCheckSize(null) sets bit 0x4, and 0x4 & 0x24 is nonzero, but the null skips
        // both calls and the previous size stays.
        if ((dirtyFlags & 0x24L) != 0 && checkSize != null) {
            fi.hs.android.common.databinding.BindingUtilsKt.setLayoutWidth(this.checkedImageViewCheck, checkSize);
            fi.hs.android.common.databinding.BindingUtilsKt.setLayoutHeight(this.checkedImageViewCheck, checkSize);
        }
        // Bits 0x10 or 0x20 resize the image, setting width and height to the same imageSize,
        // which gives a square.
        if ((dirtyFlags & 0x30L) != 0 && imageSize != null) {
            fi.hs.android.common.databinding.BindingUtilsKt.setLayoutWidth(this.checkedImageViewImage, imageSize);
            fi.hs.android.common.databinding.BindingUtilsKt.setLayoutHeight(this.checkedImageViewImage, imageSize);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
