/*
 * Binds the error layout, whose binding slots hold the root frame and a text view. No views are
 * registered by id, so mapBindings finds both through the layout's binding tags. No variables or
 * observed fields exist, so setVariable and onFieldChange both return false. A rebind only clears
 * the dirty flags, which lets a parent that contains this binding see no pending work afterwards.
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

public class ArticleBodyEmbeddedErrorBindingImpl extends ArticleBodyEmbeddedErrorBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // No id entries are needed, because both slots are found by binding tags.
    sViewsWithIds = null;
  }

  @NonNull
  public final android.widget.FrameLayout mboundView0;

  /**
   * Kept privately by this class; the parent class offers callers no access to it.
   */
  @NonNull
  public final android.widget.TextView mboundView1;

  /**
   * Every bit is set at first, so the binding is pending until its first rebind.
   */
  public long mDirtyFlags = -1;

  public ArticleBodyEmbeddedErrorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ArticleBodyEmbeddedErrorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields, because nothing in this layout is observed.
    super(bindingComponent, root, 0);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView1 = (android.widget.TextView) bindings[1];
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
    synchronized (this) {
      // Clearing under the lock pairs with invalidateAll setting the bit under the same lock.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
}
