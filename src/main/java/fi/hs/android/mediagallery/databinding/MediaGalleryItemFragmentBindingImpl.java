/*
 * Builds the gallery item binding from an inflated view tree and pushes its picture variable into
 * the PhotoView. setPicture, or setVariable with BR.picture, stores the picture, sets dirty bit 1
 * and requests a rebind. executeBindings later clears the flags and, if any bit was set, passes
 * the image view and picture to showGalleryPicture.
 */
package fi.hs.android.mediagallery.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.mediagallery.BR;
import fi.hs.android.mediagallery.R;

public class MediaGalleryItemFragmentBindingImpl extends MediaGalleryItemFragmentBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.mediaGalleryImage, 1);
    sViewsWithIds.put(R.id.videoPlayIcon, 2);
  }

  @NonNull
  public final android.widget.FrameLayout mboundView0;

  public long mDirtyFlags = -1;

  public MediaGalleryItemFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Uses three slots: the root in slot 0, then the image and play icon at the slots listed in
    // sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private MediaGalleryItemFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.github.chrisbanes.photoview.PhotoView) bindings[1]
        , (android.widget.ImageView) bindings[2]);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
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
    // Any other id returns false, meaning the variable does not belong to this layout. A value
    // that is not a BoaPicture throws ClassCastException.
    if (BR.picture == variableId) {
      setPicture((fi.hs.android.common.api.model.BoaPicture) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setPicture(@Nullable fi.hs.android.common.api.model.BoaPicture picture) {
    this.mPicture = picture;
    synchronized (this) {
      // OR-ing keeps any bits already pending; with one variable, bit 1 is the only bit.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.picture);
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
    // Read after the flags are cleared. A picture set in between is drawn now, and its own dirty
    // bit causes one more pass. A null picture is passed on unchanged.
    fi.hs.android.common.api.model.BoaPicture picture = mPicture;
    if (dirtyFlags != 0) {
      fi.hs.android.mediagallery.MediaGalleryPicturesKt.showGalleryPicture(mediaGalleryImage, picture);
    }
  }
}
