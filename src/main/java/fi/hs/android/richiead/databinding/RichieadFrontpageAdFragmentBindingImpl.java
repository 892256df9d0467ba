/*
 * Binds the front-page ad layout, which has no variables. It finds the root FrameLayout and the
 * two views with ids once, and its executeBindings only clears the dirty flag. invalidateAll sets
 * the flag and requests a rebind, and hasPendingBindings reports true until executeBindings runs.
 */
package fi.hs.android.richiead.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.richiead.R;

public class RichieadFrontpageAdFragmentBindingImpl extends RichieadFrontpageAdFragmentBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root FrameLayout, 1 adContainer and 2 coverDate.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.adContainer, 1);
    sViewsWithIds.put(R.id.coverDate, 2);
  }

  @NonNull
  public final FrameLayout mboundView0;

  /**
   * Starts with every bit set, so the binding counts as pending until its first executeBindings.
   */
  public long mDirtyFlags = -1;

  public RichieadFrontpageAdFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root and fills a 3-slot array, placing each view in the slot that
    // sViewsWithIds gives for its id.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  public RichieadFrontpageAdFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (TextView) bindings[2]
        );
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Tags the root with this binding so the binding can be looked up from the view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The only flag is invalidate all (0x1). The layout has no variables.
        mDirtyFlags = 0x1L;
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
    // With no variables, every id is refused.
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  /* dirty flags
      0x1L: invalidate all
  */
}
