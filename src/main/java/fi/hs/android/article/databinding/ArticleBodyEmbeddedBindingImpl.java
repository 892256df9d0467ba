/*
 * Binds the embedded-content layout, which includes the error layout as a child binding.
 * mapBindings fills three slots: the root frame, the content frame by its id, and the included
 * error binding. Every lifecycle call is passed down to the child: invalidateAll marks both dirty,
 * hasPendingBindings checks both, and executeBindings runs the child's pending bindings. The
 * parent has no variables of its own, so those calls are its only work.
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

public class ArticleBodyEmbeddedBindingImpl extends ArticleBodyEmbeddedBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Sized for the three binding slots; the include sits inside the view at slot 0, the root.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    // Declares that the error layout is included under the root and that its binding fills slot 2.
    sIncludes.setIncludes(0, new String[] {"article_body_embedded_error"}, new int[] {2}, new int[] {R.layout.article_body_embedded_error});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.bodyFrameLayout, 1);
  }

  @NonNull
  public final android.widget.FrameLayout mboundView0;

  public long mDirtyFlags = -1;

  public ArticleBodyEmbeddedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: 0 root, 1 content frame, 2 included binding.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ArticleBodyEmbeddedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[1]
        , (fi.hs.android.article.databinding.ArticleBodyEmbeddedErrorBinding) bindings[2]);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    // Registers the child as contained, so the library ties the child's lifecycle to this parent.
    setContainedBinding(this.bodyEmbeddedError);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // The child is invalidated as well, so a full invalidate also rebuilds the error view.
    bodyEmbeddedError.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the child counts as pending here, even when this binding's own flags are
    // clear.
    if (bodyEmbeddedError.hasPendingBindings()) {
      return true;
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
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Runs the child's pending bindings after this binding clears its own flags, so the nested
    // layout stays in step with the parent's rebind.
    executeBindingsOn(bodyEmbeddedError);
  }
}
