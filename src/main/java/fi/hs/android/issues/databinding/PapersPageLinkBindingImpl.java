/*
 * Data binding for a page link row. The constructor maps the five views of the inflated layout
 * into an array, passes the image, divider, subtitle and title to the base class, and marks every
 * binding dirty. setData, or setVariable with BR.data, stores the Data and requests a rebind.
 * executeBindings later clears the dirty flags and copies the title, description and click
 * listener from the stored Data onto the views. mDirtyFlags is only read and written under the
 * instance lock.
 */
package fi.hs.android.issues.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.issues.BR;
import fi.hs.android.issues.PageLinkDelegate;
import fi.hs.android.issues.R;

public class PapersPageLinkBindingImpl extends PapersPageLinkBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Each number is the view's index in the bindings array. Index 0 is the root, which needs no
    // id entry.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.imageView, 1);
    sViewsWithIds.put(R.id.divider, 2);
    sViewsWithIds.put(R.id.subtitle, 3);
    sViewsWithIds.put(R.id.title, 4);
  }

  @NonNull
  public final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public PapersPageLinkBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 is the array size: the root plus the four views with ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private PapersPageLinkBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (View) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // -1 sets every bit, so every binding counts as dirty.
      mDirtyFlags = -1;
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
      setData((PageLinkDelegate.Data) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setData(@Nullable PageLinkDelegate.Data data) {
    this.mData = data;
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
    PageLinkDelegate.Data data = mData;
    // With null data the views keep what they showed before; nothing is cleared.
    if (data != null) {
      this.title.setText(data.getTitle());
      this.subtitle.setText(data.getDescription());
      this.mboundView0.setOnClickListener(data.getOnClick());
    }
  }
}
