/*
 * Binds the news list footer, whose FrameLayout root holds the LinearLayout wrapper, an included
 * group-divider layout with its own binding, and the list button. Dirty state is kept both here
 * and inside the included binding. invalidateAll and hasPendingBindings both forward to the child,
 * and executeBindings writes fixed values into the child before running its bindings.
 */
package fi.hs.android.news.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenravo.snap.button.SnapButton;

import fi.hs.android.news.BR;
import fi.hs.android.news.ListFooterDelegateData;
import fi.hs.android.news.R;

public class NewsListFooterBindingImpl extends NewsListFooterBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Four slots, matching the count given to mapBindings: 0 the root, 1 the wrapper that contains
    // the include, 2 the included divider binding and 3 the list button.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(1, 
            new String[] {"news_teaser_group_divider"},
            new int[] {2},
            new int[] {R.layout.news_teaser_group_divider});
    sViewsWithIds = new SparseIntArray();
    // The list button is located by its id and lands in slot 3.
    sViewsWithIds.put(R.id.listButton, 3);
  }

  @NonNull
  public final FrameLayout mboundView0;

  @NonNull
  public final NewsTeaserGroupDividerBinding mboundView1;

  public long mDirtyFlags = -1;

  public NewsListFooterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public NewsListFooterBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The superclass receives slot 1 as layoutWrapper and slot 3 as listButton.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (SnapButton) bindings[3]
        );
    this.layoutWrapper.setTag(null);
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (NewsTeaserGroupDividerBinding) bindings[2];
    // Registers the included binding as contained in this one, so the child's rebind requests are
    // routed through this binding.
    setContainedBinding(this.mboundView1);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    // The child is invalidated too, because its own flags decide what executeBindingsOn refreshes.
    mboundView1.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the included divider counts as pending here, since this binding is the one
    // that runs it.
    if (mboundView1.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      if (BR.data == variableId) {
          setData((fi.hs.android.news.ListFooterDelegateData) variable);
      }
      else {
          variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setData(@Nullable ListFooterDelegateData Data) {
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // On a full invalidate the divider gets negative = false and highlight = false, set before the
    // child executes so its pass sees them.
    if ((dirtyFlags & 0x2L) != 0) {
      this.mboundView1.setNegative(false);
      this.mboundView1.setHighlight(false);
    }
    // Called on every pass, even with no dirty bits here, so changes queued on the child are
    // applied.
    executeBindingsOn(mboundView1);
  }
  /* dirty flags
      0x2L: invalidate all
  */
}
