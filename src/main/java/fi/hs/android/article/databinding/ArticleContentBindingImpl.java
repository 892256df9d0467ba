/*
 * Binds the error flag to the article content layout: executeBindings switches between the error
 * TextView and the RecyclerView based on mError. setError, or setVariable with BR.error, stores
 * the flag, sets the dirty bit and requests a rebind. No observables are registered, so only these
 * calls or invalidateAll cause a new pass.
 */
package fi.hs.android.article.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.article.BR;
import fi.hs.android.article.R;

public class ArticleContentBindingImpl extends ArticleContentBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the list has an id entry. Slot 0 is the root SwipeRefreshLayout, and slot 2 is the
    // error TextView, which mapBindings finds without an id entry.
    sViewsWithIds.put(R.id.recyclerView, 1);
  }

  @NonNull
  public final android.widget.TextView mboundView2;

  public long mDirtyFlags = -1;

  public ArticleContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ArticleContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[0]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]);
    this.mboundView2 = (android.widget.TextView) bindings[2];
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
    if (BR.error == variableId) {
      setError((java.lang.Boolean) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setError(@Nullable java.lang.Boolean error) {
    this.mError = error;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.error);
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
    java.lang.Boolean error = mError;
    if (dirtyFlags != 0) {
      // Null counts as no error: error null or false gives false, and error true gives true.
      boolean showError = error != null && error;
      mboundView2.setVisibility(showError ? View.VISIBLE : View.GONE);
      // INVISIBLE rather than GONE keeps the list's space in the layout while the message shows.
      // For example, error true gives message VISIBLE and list INVISIBLE, while null gives message
      // GONE and list VISIBLE.
      recyclerView.setVisibility(showError ? View.INVISIBLE : View.VISIBLE);
    }
  }
}
