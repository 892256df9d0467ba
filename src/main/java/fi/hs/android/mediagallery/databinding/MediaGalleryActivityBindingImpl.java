/*
 * Builds the gallery screen's binding from an inflated view tree. The static table maps each view
 * id to a slot, mapBindings fills a nine-slot array with the root in slot 0, and the constructor
 * casts each slot into its typed field. The layout has no variables, so the dirty flag only tracks
 * whether a rebind is pending, and executeBindings just clears it.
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

public class MediaGalleryActivityBindingImpl extends MediaGalleryActivityBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots start at 1 because mapBindings puts the root in slot 0. The array size of 9 passed
    // below is one more than the highest slot.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.viewPager, 1);
    sViewsWithIds.put(R.id.captionFlipper, 2);
    sViewsWithIds.put(R.id.count, 3);
    sViewsWithIds.put(R.id.caption, 4);
    sViewsWithIds.put(R.id.photographer, 5);
    sViewsWithIds.put(R.id.moveButtons, 6);
    sViewsWithIds.put(R.id.previousIcon, 7);
    sViewsWithIds.put(R.id.nextIcon, 8);
  }

  @NonNull
  public final android.widget.FrameLayout mboundView0;

  /**
   * Starts with every bit set, so hasPendingBindings reports true before the first pass.
   * invalidateAll then narrows it to the single bit 1.
   */
  public long mDirtyFlags = -1;

  public MediaGalleryActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private MediaGalleryActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (fi.hs.android.mediagallery.CustomViewPager) bindings[1]
        , (android.widget.ViewFlipper) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.ImageView) bindings[8]);
    // Requires the layout's root to be a FrameLayout; any other root type throws
    // ClassCastException here.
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
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // Reads and zeroes the flags under the same lock that invalidateAll uses. A call made during
    // this pass therefore leaves a new pending bit instead of being lost.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
}
