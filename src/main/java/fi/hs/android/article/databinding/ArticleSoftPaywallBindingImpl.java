/*
 * Connects the three buttons to the handler's click methods. Two flag bits exist:
 * setArticleSoftPaywallHandlers sets 0x1 and invalidateAll sets 0x2, and each is followed by a
 * rebind request. executeBindings reads and clears the flags under the instance lock. When either
 * bit is set, it reassigns all three listeners from the current handler.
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

public class ArticleSoftPaywallBindingImpl extends ArticleSoftPaywallBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.softPaywallOrder, 1);
    sViewsWithIds.put(R.id.softPaywallLogin, 2);
    // The buttons fill slots 1 to 3 and the root fills slot 0, giving the 4 slots asked of
    // mapBindings; the root is not kept as a field.
    sViewsWithIds.put(R.id.softPaywallCancel, 3);
  }

  public long mDirtyFlags = -1;

  public ArticleSoftPaywallBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ArticleSoftPaywallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[1]
        , (android.widget.Button) bindings[2]
        , (android.widget.Button) bindings[3]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Uses the second bit, which keeps a full invalidation apart from a handler change; both
      // still pass the 0x3 test in executeBindings.
      mDirtyFlags = 0x2L;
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
    if (BR.articleSoftPaywallHandlers == variableId) {
      setArticleSoftPaywallHandlers((fi.hs.android.article.ArticleSoftPaywallHandler) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setArticleSoftPaywallHandlers(@Nullable fi.hs.android.article.ArticleSoftPaywallHandler articleSoftPaywallHandlers) {
    this.mArticleSoftPaywallHandlers = articleSoftPaywallHandlers;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.articleSoftPaywallHandlers);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The handler is not observed, so field changes never cause a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    final fi.hs.android.article.ArticleSoftPaywallHandler handlers = mArticleSoftPaywallHandlers;
    // Mask 0x3 covers both bits. After invalidateAll the flags are 0x2, and 0x2 & 0x3 = 0x2, so
    // the listeners are set on the first pass even before any handler is given, and in that case
    // they are null.
    if ((dirtyFlags & 0x3L) != 0) {
      // android:onClick="@{handlers::onClickOrder}" and the like: no handlers, no listeners
      softPaywallOrder.setOnClickListener(handlers == null ? null : handlers::onClickOrder);
      softPaywallLogin.setOnClickListener(handlers == null ? null : handlers::onClickLogin);
      softPaywallCancel.setOnClickListener(handlers == null ? null : handlers::onClickCancel);
    }
  }
}
