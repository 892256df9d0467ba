/*
 * Binds a PaperData to one paper lane. setData stores the data and asks for a rebind, and
 * executeBindings writes the title, the show-all click listener and whether the link is shown. No
 * observable is registered, so later changes inside the data reach the views only through another
 * setData or invalidateAll.
 */
package fi.hs.android.issues.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.hs.android.issues.BR;
import fi.hs.android.issues.PaperData;
import fi.hs.android.issues.R;

public class PapersLaneLayoutBindingImpl extends PapersLaneLayoutBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 3 follow the order in which the abstract constructor takes the views, and slot 0
    // is the root layout.
    sViewsWithIds.put(R.id.title, 1);
    sViewsWithIds.put(R.id.showAll, 2);
    sViewsWithIds.put(R.id.recyclerView, 3);
  }

  @NonNull
  public final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public PapersLaneLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private PapersLaneLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed fields, which matches onFieldChange never asking for a rebind.
    super(bindingComponent, root, 0
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        , (RecyclerView) bindings[3]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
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
      setData((PaperData) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setData(@Nullable PaperData data) {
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
      // Reset first, so hasPendingBindings reports false once the pass has run.
      mDirtyFlags = 0;
    }
    PaperData data = mData;
    // With null data the views keep their last title, listener and visibility.
    if (data != null) {
      this.title.setText(data.getPaperTitle());
      this.showAll.setOnClickListener(data.getShowAllClick());
      // For example, when getShowShowAll is false the link is GONE, so it takes no space and
      // cannot be tapped.
      this.showAll.setVisibility(data.getShowShowAll() ? View.VISIBLE : View.GONE);
    }
  }
}
