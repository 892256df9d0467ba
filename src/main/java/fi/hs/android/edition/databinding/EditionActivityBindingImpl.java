/*
 * Binds the edition_activity layout. It finds the four views with ids and the two included layouts
 * in one pass over the view tree, then drives the included title and back button bindings. The
 * layout has no variables of its own, so one dirty-flags word marks whether work is pending.
 * Invalidating, checking and executing bindings are each passed on to both included bindings.
 */
package fi.hs.android.edition.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import fi.hs.android.edition.R;

public class EditionActivityBindingImpl extends EditionActivityBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Seven slots: index 0 is the root, 1 to 4 are the views with ids, and 5 and 6 are the layouts
    // included directly under the root.
    sIncludes = new ViewDataBinding.IncludedLayouts(7);
    sIncludes.setIncludes(0
        , new String[]{"edition_toolbar_title", "edition_back_button"}
        , new int[]{5, 6}
        , new int[]{R.layout.edition_toolbar_title, R.layout.edition_back_button});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.controlPanel, 2);
    sViewsWithIds.put(R.id.tabs, 3);
    sViewsWithIds.put(R.id.pager, 4);
  }

  /**
   * All bits set means everything needs rebinding. The flags start that way and executeBindings
   * clears them to 0.
   */
  private long mDirtyFlags = -1;

  public EditionActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private EditionActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        , (android.widget.LinearLayout) bindings[2]
        , (fi.hs.android.edition.SectionTabLayout) bindings[3]
        , (androidx.viewpager.widget.ViewPager) bindings[4]
        , (EditionToolbarTitleBinding) bindings[5]
        , (EditionBackButtonBinding) bindings[6]);
    ((View) bindings[0]).setTag(null);
    setContainedBinding(this.toolbarTitle);
    setContainedBinding(this.backButton);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = -1;
    }
    toolbarTitle.invalidateAll();
    backButton.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // With no changes of its own, the layout still counts as pending while either included binding
    // is.
    return toolbarTitle.hasPendingBindings() || backButton.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      mDirtyFlags = -1;
    }
    // Any field change marks the whole layout dirty and reports it as a change.
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
    executeBindingsOn(toolbarTitle);
    executeBindingsOn(backButton);
  }
}
