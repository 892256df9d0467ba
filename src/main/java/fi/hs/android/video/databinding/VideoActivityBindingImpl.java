/*
 * Binding for the video activity layout. It finds the cast button, controls container, player view
 * and toolbar under the root FrameLayout and passes them to the base class. It has no variables
 * and no observed fields, so the dirty flag only moves between 1 and 0. invalidateAll sets it,
 * executeBindings clears it, and hasPendingBindings reports whether a pass is still due.
 */
package fi.hs.android.video.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.mediarouter.app.MediaRouteButton;

import fi.hs.android.video.R;
import fi.pridarel.player2.fragments.playerfragment.PridarelPlayerView;

public class VideoActivityBindingImpl extends VideoActivityBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root FrameLayout, 1 cast, 2 controlsFragment, 3 playerView and 4 toolbar.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cast, 1);
    sViewsWithIds.put(R.id.controlsFragment, 2);
    sViewsWithIds.put(R.id.playerView, 3);
    sViewsWithIds.put(R.id.toolbar, 4);
  }

  /**
   * Starts at -1, so the binding stays pending until the first pass.
   */
  public long mDirtyFlags = -1;

  public VideoActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: the root plus four ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private VideoActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (MediaRouteButton) bindings[1]
        , (FrameLayout) bindings[2]
        , (PridarelPlayerView) bindings[3]
        , (FrameLayout) bindings[0]
        , (Toolbar) bindings[4]
        );
    this.root.setTag(null);
    // Stores this binding on the root view so the root can be mapped back to it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The only flag is invalidate all (0x1). The layout has no variables.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Every id is refused, since the layout has nothing to set.
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are registered, so there is nothing to react to.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        // Clearing the flag is the whole pass, and no view is written.
        mDirtyFlags = 0;
    }
  }
  /* dirty flags
      0x1L: invalidate all
  */
}
