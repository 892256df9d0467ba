/*
 * Binds the checked-item layout. setData stores the value and marks it dirty, and a change of its
 * follow flag does the same; executeBindings then pushes the flag to the check mark and the tag's
 * picture url to the image loader. The dirty bit set is read and written under this object's lock.
 * Only one observable, data.follow, is tracked, as local field 0.
 */
package fi.hs.android.personal.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.fenravo.snap.checkedimageview.CheckedImageViewData;
import com.fenravo.snap.checkedimageview.ImageViewWithCheckMarkLinearLayoutKt;

import fi.hs.android.common.api.model.BoaPicture;
import fi.hs.android.common.api.providers.Tag;
import fi.hs.android.personal.BR;
import fi.hs.android.personal.R;

/**
 * Dirty bits: 0x1 data.follow, 0x2 data, 0x4 full invalidation. The check mark shows data.follow;
 * the image is loaded through the component's tag picture loader when there is a component.
 */
public class PersonalCheckedItemViewBindingImpl extends PersonalCheckedItemViewBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Index 0 is the root and indexes 1 to 3 are these children, hence the array size 4 in
    // mapBindings.
    sViewsWithIds.put(R.id.checkedImageViewImage, 1);
    sViewsWithIds.put(R.id.checkedImageViewCheck, 2);
    sViewsWithIds.put(R.id.personalItemLabel, 3);
  }

  /**
   * All bits are set until the constructor's invalidateAll replaces them with 0x4.
   */
  private long mDirtyFlags = -1;

  public PersonalCheckedItemViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private PersonalCheckedItemViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1,
        (fi.hs.android.personal.interest.PersonalItemImageViewWithCheckMark) bindings[0],
        (android.widget.ImageView) bindings[1],
        (android.widget.ImageView) bindings[2],
        (android.widget.TextView) bindings[3]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.data == variableId) {
      setData((CheckedImageViewData) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setData(@Nullable CheckedImageViewData data) {
    this.mData = data;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.data);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only a whole-object change (BR._all) of local field 0, the follow observable, sets 0x1.
    if (localFieldId == 0 && fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      // Because the flags are cleared under the lock, a change arriving mid-pass marks a new pass
      // rather than being lost.
      mDirtyFlags = 0;
    }
    CheckedImageViewData data = mData;
    ObservableBoolean dataFollow = data != null ? data.getFollow() : null;
    // Re-registered on each pass, so the listener follows the current follow observable, or is
    // dropped when data or follow is null.
    updateRegistration(0, dataFollow);
    // For example, dirty 0x1, 0x2 or 0x4 each passes the 0x7 mask. Null data or a null follow
    // shows unchecked.
    if ((dirtyFlags & 0x7L) != 0) {
      ImageViewWithCheckMarkLinearLayoutKt.checkedImageViewIsChecked(this.personalCheckedItemView, dataFollow != null && dataFollow.get());
    }
    // A follow change alone (0x1) skips the picture reload. Without a binding component the image
    // is not touched.
    if ((dirtyFlags & 0x6L) != 0 && mBindingComponent != null) {
      Tag dataTag = data != null ? data.getTag() : null;
      BoaPicture picture = dataTag != null ? dataTag.getPicture() : null;
      mBindingComponent.getTagPictureLoader().checkedImageViewImageUrl(this.personalCheckedItemView, picture != null ? picture.getUrl() : null);
    }
  }
}
