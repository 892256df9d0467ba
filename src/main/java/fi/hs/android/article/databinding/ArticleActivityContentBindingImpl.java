/*
 * Binds the article activity content layout, whose only tracked view is the pager stored in
 * binding slot 1. The constructor maps the view tree into a two-slot array, passes the pager to
 * the parent class, tags the root and marks the binding dirty. The layout has no variables and
 * observes no fields, so a rebind only clears the dirty flags. After the first executeBindings,
 * hasPendingBindings returns false until invalidateAll is called again.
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

public class ArticleActivityContentBindingImpl extends ArticleActivityContentBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 1 of the array that mapBindings fills; slot 0 is the root, which is why the constructor
    // asks for two slots.
    sViewsWithIds.put(R.id.pager, 1);
  }

  /**
   * Bit 0x1 is the only dirty bit used; starting at -1 sets every bit, so the binding reports
   * pending work until its first rebind clears it.
   */
  public long mDirtyFlags = -1;

  public ArticleActivityContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ArticleActivityContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields are registered, which is why onFieldChange never has anything to react to.
    super(bindingComponent, root, 0
        , (fi.hs.android.article.ui.ArticleViewPager) bindings[1]);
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
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
