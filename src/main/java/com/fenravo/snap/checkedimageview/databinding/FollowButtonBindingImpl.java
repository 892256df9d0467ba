/*
 * Carries out FollowButtonBinding. setData and changes of data.follow mark dirty bits, and
 * executeBindings then sets the button's text, checked state and click listener from the data.
 * data.follow is watched in slot 0, so toggling it rebinds the button without a new setData.
 */
package com.fenravo.snap.checkedimageview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenravo.snap.checkedimageview.BR;
import com.fenravo.snap.checkedimageview.R;

/**
 * Dirty bits: 0x1 data.follow, 0x2 data, 0x4 full invalidation.
 */
public class FollowButtonBindingImpl extends FollowButtonBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;

    public FollowButtonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    public FollowButtonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: slot 0 is data.follow.
        super(bindingComponent, root, 1
            , (com.fenravo.snap.button.SnapButton) bindings[0]
            );
        // Clearing the tag left by inflation frees the button's tag. setRootTag links the root
        // view to this binding.
        this.followButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies inside the 0x7 mask, so a full invalidation binds the text, the state
                // and the listener.
                mDirtyFlags = 0x4L;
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
        if (BR.data == variableId) {
            setData((com.fenravo.snap.checkedimageview.CheckedImageViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable com.fenravo.snap.checkedimageview.CheckedImageViewData Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataFollow((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeDataFollow(androidx.databinding.ObservableBoolean DataFollow, int fieldId) {
        // Only BR._all, sent when the boolean's value is set, counts. The return value tells the
        // base class whether to ask for a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.fenravo.snap.checkedimageview.CheckedImageViewData data = mData;
        androidx.databinding.ObservableBoolean dataFollow = null;
        boolean dataFollowGet = false;
        java.lang.String dataFollowGetText = null;
        android.view.View.OnClickListener dataOnClickListener = null;

        // All three bits share one branch, so any change rereads follow and the listener. Example:
        // setting data.follow to true gives dirty 0x1, and 0x1 & 0x7 is nonzero, so the text
        // becomes follow_button_following and the button is checked.
        if ((dirtyFlags & 0x7L) != 0) {
            if (data != null) {
                // read data.follow
                dataFollow = data.getFollow();
                // read data.onClickListener
                dataOnClickListener = data.getOnClickListener();
            }
            // Registering the new data.follow drops the previous one, so a replaced data object no
            // longer triggers rebinds. A null data registers nothing.
            updateRegistration(0, dataFollow);
            // read data.follow.get()
            dataFollowGet = dataFollow != null ? dataFollow.get() : false;
            // read data.follow.get() ? @string/follow_button_following : @string/follow_button_follow
            dataFollowGetText = this.followButton.getResources().getString(dataFollowGet ? R.string.follow_button_following : R.string.follow_button_follow);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.followButton, dataFollowGetText);
            fi.hs.android.common.databinding.BindingUtilsKt.stateChecked(this.followButton, dataFollowGet);
            // The listener is set even when null, which clears any earlier listener when data is
            // null or has none.
            this.followButton.setOnClickListener(dataOnClickListener);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
