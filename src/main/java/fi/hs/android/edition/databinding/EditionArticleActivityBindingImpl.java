/*
 * Binds the edition_article_activity layout. One pass over the view tree finds the toolbar, the
 * app bar, the status bar background and the five included layouts. The layout has no variables
 * and no dirty state of its own. Invalidating, checking for pending work and executing bindings
 * are all passed on to the five included bindings.
 */
package fi.hs.android.edition.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import fi.hs.android.edition.R;

public class EditionArticleActivityBindingImpl extends EditionArticleActivityBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Nine slots: 0 is the root, 1 is the toolbar, 2 and 8 are the views with ids, and 3 to 7 are
    // the included layouts.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(0,
        new String[] {"edition_article_activity_content"},
        new int[] {3},
        new int[] {R.layout.edition_article_activity_content});
    // These four layouts are included inside the view at index 1, the toolbar, rather than under
    // the root.
    sIncludes.setIncludes(1,
        new String[] {"article_back_button", "article_toolbar_items", "edition_toolbar_title", "edition_left_title"},
        new int[] {4, 5, 6, 7},
        new int[] {R.layout.article_back_button, R.layout.article_toolbar_items, R.layout.edition_toolbar_title, R.layout.edition_left_title});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.editionAppBarLayout, 2);
    sViewsWithIds.put(R.id.editionStatusBarBackground, 8);
  }

  public EditionArticleActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private EditionArticleActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        , (com.google.android.material.appbar.AppBarLayout) bindings[2]
        , (android.view.View) bindings[8]
        , (EditionArticleActivityContentBinding) bindings[3]
        , (fi.hs.android.article.databinding.ArticleBackButtonBinding) bindings[4]
        , (fi.hs.android.article.databinding.ArticleToolbarItemsBinding) bindings[5]
        , (EditionToolbarTitleBinding) bindings[6]
        , (EditionLeftTitleBinding) bindings[7]);
    ((View) bindings[0]).setTag(null);
    setContainedBinding(this.content);
    setContainedBinding(this.backButtonLayout);
    setContainedBinding(this.toolbarItemLayout);
    setContainedBinding(this.editionActivityTitle);
    setContainedBinding(this.editionActivityLeftTitle);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    content.invalidateAll();
    backButtonLayout.invalidateAll();
    toolbarItemLayout.invalidateAll();
    editionActivityTitle.invalidateAll();
    editionActivityLeftTitle.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Pending only when some included binding is pending. The check stops at the first one that
    // is.
    return content.hasPendingBindings() || backButtonLayout.hasPendingBindings() || toolbarItemLayout.hasPendingBindings()
        || editionActivityTitle.hasPendingBindings() || editionActivityLeftTitle.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are watched here, so no change ever counts as one for this layout.
    return false;
  }

  @Override
  protected void executeBindings() {
    // Each included binding runs its own pending bindings. This layout adds none of its own.
    executeBindingsOn(content);
    executeBindingsOn(backButtonLayout);
    executeBindingsOn(toolbarItemLayout);
    executeBindingsOn(editionActivityTitle);
    executeBindingsOn(editionActivityLeftTitle);
  }
}
