/*
 * Implements the article activity binding. It maps the inflated layout onto its fields, records in
 * mDirtyFlags what needs rebinding, and applies it when bindings run. The handler flows from
 * setArticleSoftPaywallHandlers into a dirty bit, then in executeBindings into the included soft
 * paywall binding. After that, each of the four included bindings runs its own pending bindings.
 * Invalidation and pending-binding checks also reach those four.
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

public class ArticleActivityBindingImpl extends ArticleActivityBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // There are eight binding slots: 0 is the root, 1 the toolbar, 2 to 5 the included layouts,
    // and 6 and 7 the views found by id. The includes under the root fill slots 2 and 3, and those
    // under the toolbar fill 4 and 5, in the order listed.
    sIncludes = new ViewDataBinding.IncludedLayouts(8);
    sIncludes.setIncludes(0,
        new String[] {"article_activity_content", "article_soft_paywall"},
        new int[] {2, 3},
        new int[] {R.layout.article_activity_content, R.layout.article_soft_paywall});
    sIncludes.setIncludes(1,
        new String[] {"article_back_button", "article_toolbar_items"},
        new int[] {4, 5},
        new int[] {R.layout.article_back_button, R.layout.article_toolbar_items});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.appBarLayout, 6);
    sViewsWithIds.put(R.id.articleStatusBarBackground, 7);
  }

  /**
   * Bit 0x1 is the soft paywall handler and 0x2 is a full invalidation; the starting -1 is
   * replaced by 0x2 when the constructor calls invalidateAll.
   */
  public long mDirtyFlags = -1;

  public ArticleActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ArticleActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.material.appbar.AppBarLayout) bindings[6]
        , (android.view.View) bindings[7]
        , (ArticleBackButtonBinding) bindings[4]
        , (ArticleActivityContentBinding) bindings[2]
        , (ArticleSoftPaywallBinding) bindings[3]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        , (ArticleToolbarItemsBinding) bindings[5]);
    // mapBindings found the toolbar by its binding tag, and clearing that tag leaves the view
    // untagged.
    this.toolbar.setTag(null);
    // Registering the included bindings as contained routes their rebind requests through this
    // binding.
    setContainedBinding(this.backButtonLayout);
    setContainedBinding(this.content);
    setContainedBinding(this.softPaywall);
    setContainedBinding(this.toolbarItemLayout);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x2 falls inside the 0x3 mask in executeBindings, so after a full invalidation the handler
      // is pushed even if it was never set.
      mDirtyFlags = 0x2L;
    }
    backButtonLayout.invalidateAll();
    content.invalidateAll();
    softPaywall.invalidateAll();
    toolbarItemLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return backButtonLayout.hasPendingBindings()
        || content.hasPendingBindings()
        || softPaywall.hasPendingBindings()
        || toolbarItemLayout.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only this variable id is known here; any other id returns false, telling the caller this
    // layout has no such variable.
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
    // Property observers hear of the change before the rebind is queued.
    notifyPropertyChanged(BR.articleSoftPaywallHandlers);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are bound, so a field change never leads to a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // Flags are read and cleared together under the lock, so a setter running during the pass sets
    // a fresh bit for the next rebind instead of being lost.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // app:articleSoftPaywallHandlers="@{articleSoftPaywallHandlers}" on the soft paywall include
    if ((dirtyFlags & 0x3L) != 0) {
      // The handler is passed on as it stands, null included.
      softPaywall.setArticleSoftPaywallHandlers(mArticleSoftPaywallHandlers);
    }
    // The included bindings run after the handler is set, so the soft paywall binds with the new
    // value in the same pass.
    executeBindingsOn(backButtonLayout);
    executeBindingsOn(content);
    executeBindingsOn(softPaywall);
    executeBindingsOn(toolbarItemLayout);
  }
}
