/*
 * Concrete binding for the tag card that keeps a bit mask of what changed, so that executeBindings
 * writes only the affected values into the views. Setting data or checkedImageViewData, a change
 * in the card's observable title or text, or invalidateAll each sets a bit and requests a rebind.
 * executeBindings snapshots and clears the mask, rereads the observable fields, and writes the
 * title and text TextViews. It then hands the checked-image data to both included bindings and
 * runs their pending work. The bits are 0x1 text, 0x2 title, 0x4 included checked-image binding,
 * 0x8 checkedImageViewData, 0x10 data and 0x20 full invalidation.
 */
package fi.hs.android.tag.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.fenravo.snap.checkedimageview.databinding.FollowButtonBinding;

import fi.hs.android.tag.BR;
import fi.hs.android.tag.R;

public class TagCardBindingImpl extends TagCardBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Six binding slots in total: slot 0 (the root) contains the follow_button layout at slot
        // 5, and slot 1 (tagLayout) contains checked_image_view at slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"follow_button"},
            new int[] {5},
            new int[] {R.layout.follow_button});
        sIncludes.setIncludes(1, 
            new String[] {"checked_image_view"},
            new int[] {4},
            new int[] {R.layout.checked_image_view});
        sViewsWithIds = null;
    }
    /**
     * Starts with every bit set; the constructor's call to invalidateAll then replaces the mask
     * with 0x20.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    @NonNull
    public final FollowButtonBinding mboundView01;
    @NonNull
    public final android.widget.TextView mboundView2;
    @NonNull
    public final android.widget.TextView mboundView3;

    public TagCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public TagCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields are observed (0 is data.text, 1 is data.title, 2 is the included
        // checked-image binding), matching the cases in onFieldChange.
        super(bindingComponent, root, 3
            , (com.fenravo.snap.checkedimageview.databinding.CheckedImageViewBinding) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            );
        // Links the included binding to this one as its container.
        setContainedBinding(this.checkedImageView);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (FollowButtonBinding) bindings[5];
        setContainedBinding(this.mboundView01);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.tagLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x20 is part of every mask tested in
                // executeBindings, so this bit alone forces every value to be rebound.
                mDirtyFlags = 0x20L;
        }
        checkedImageView.invalidateAll();
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Bindings are pending if this card or either included binding still has changes that
            // have not been applied.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (checkedImageView.hasPendingBindings()) {
            return true;
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.checkedImageViewData == variableId) {
            setCheckedImageViewData((com.fenravo.snap.checkedimageview.CheckedImageViewData) variable);
        }
        else if (BR.data == variableId) {
            setData((fi.hs.android.common.api.onboarding.OnboardingCard.Data) variable);
        }
        else {
            // Returning false tells the caller that this layout has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCheckedImageViewData(@Nullable com.fenravo.snap.checkedimageview.CheckedImageViewData CheckedImageViewData) {
        this.mCheckedImageViewData = CheckedImageViewData;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.checkedImageViewData);
        super.requestRebind();
    }
    @Override
    public void setData(@Nullable fi.hs.android.common.api.onboarding.OnboardingCard.Data Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x10 makes executeBindings reread both data.text and data.title, since the new
            // object may hold different observable fields.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local ids match the slots passed to updateRegistration; an unknown id returns
                // false and marks nothing.
                return onChangeDataText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDataTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeCheckedImageView((com.fenravo.snap.checkedimageview.databinding.CheckedImageViewBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeDataText(androidx.databinding.ObservableField<java.lang.String> Data, int fieldId) {
        // Only a whole-object change (BR._all) counts; other field ids are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeDataTitle(androidx.databinding.ObservableField<java.lang.String> Data, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeCheckedImageView(com.fenravo.snap.checkedimageview.databinding.CheckedImageViewBinding CheckedImageView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the mask under the lock means a change that arrives during
            // binding sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataText = null;
        com.fenravo.snap.checkedimageview.CheckedImageViewData checkedImageViewData = mCheckedImageViewData;
        java.lang.String dataTitle = null;
        fi.hs.android.common.api.onboarding.OnboardingCard.Data data = mData;

        if ((dirtyFlags & 0x33L) != 0) {
            // Example: after setData the mask is 0x10, and 0x10 & 0x31 is nonzero, so the text is
            // reread; 0x10 & 0x32 likewise rereads the title. A text-only change gives 0x1, which
            // passes 0x31 but not 0x32, so the title view is left alone.
            if ((dirtyFlags & 0x31L) != 0) {
                ObservableField<String> dataTextField = null;
                if (data != null) {
                    // read data.text
                    dataTextField = data.getText();
                }
                // Moves observation to the current text field, or drops it when data or its text
                // is null, so that later edits to that field raise bit 0x1.
                updateRegistration(0, dataTextField);
                if (dataTextField != null) {
                    dataText = dataTextField.get();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                ObservableField<? extends String> dataTitleField = null;
                if (data != null) {
                    // read data.title
                    dataTitleField = data.getTitle();
                }
                updateRegistration(1, dataTitleField);
                if (dataTitleField != null) {
                    dataTitle = dataTitleField.get();
                }
            }
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // The sizes come from dimension resources and are applied only on full invalidation,
            // since nothing else changes them.
            this.checkedImageView.setCheckSize(getRoot().getResources().getDimension(R.dimen.tag_card_check_size));
            this.checkedImageView.setImageSize(getRoot().getResources().getDimension(R.dimen.tag_card_image_size));
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // The same checked-image data feeds both the image and the follow button.
            this.checkedImageView.setData(checkedImageViewData);
            this.mboundView01.setData(checkedImageViewData);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // If data or its title field is absent, dataTitle stays null and the view receives
            // that null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, dataTitle);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, dataText);
        }
        // Runs the included bindings' pending work after this card's values are set, so they bind
        // the data just handed to them.
        executeBindingsOn(checkedImageView);
        executeBindingsOn(mboundView01);
    }
}
