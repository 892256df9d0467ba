/*
 * Passes the player fragment's three bound variables down to the included control panel and binds
 * nothing else itself. A setter marks its bit and schedules a pass. The pass forwards each changed
 * variable to the panel and then runs the panel's own pending bindings at once, so both update in
 * the same pass.
 */
package fi.hs.android.audio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import fi.hs.android.audio.BR;
import fi.hs.android.audio.R;
import fi.hs.android.audio.player.AudioPlayerFragment;
import fi.hs.android.common.api.audio.AudioServiceBindingHandler;
import fi.hs.android.common.api.audio.AudioServiceStatus;

public class AudioPlayerFragmentBindingImpl extends AudioPlayerFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The root, slot 0, includes the control panel layout, whose binding goes to slot 2. The
    // pager, found by id, is slot 1.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, new String[]{"audio_player_control_panel"}, new int[]{2},
        new int[]{R.layout.audio_player_control_panel});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.viewPager, 1);
  }

  /**
   * Bits are 0x1 data, 0x2 handlers and 0x4 status, and invalidateAll sets all three.
   */
  private long mDirtyFlags = -1;

  public AudioPlayerFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private AudioPlayerFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (AudioPlayerControlPanelBinding) bindings[2], (ViewPager) bindings[1]);
    // Routes the panel's rebind requests through this binding. controlPanel is already set by the
    // super call.
    setContainedBinding(this.controlPanel);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x7L;
    }
    // Invalidating the panel as well makes the next pass redo every panel view, not only those
    // whose inputs changed.
    controlPanel.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return controlPanel.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.data == variableId) {
      setData((AudioPlayerFragment.Data) variable);
    } else if (BR.handlers == variableId) {
      setHandlers((AudioServiceBindingHandler) variable);
    } else if (BR.status == variableId) {
      setStatus((AudioServiceStatus) variable);
    } else {
      return false;
    }
    return true;
  }

  public void setData(@Nullable AudioPlayerFragment.Data data) {
    this.mData = data;
    dirty(0x1L, BR.data);
  }

  public void setHandlers(@Nullable AudioServiceBindingHandler handlers) {
    this.mHandlers = handlers;
    dirty(0x2L, BR.handlers);
  }

  public void setStatus(@Nullable AudioServiceStatus status) {
    this.mStatus = status;
    dirty(0x4L, BR.status);
  }

  private void dirty(long flag, int variableId) {
    synchronized (this) {
      mDirtyFlags |= flag;
    }
    notifyPropertyChanged(variableId);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered here (zero local slots), so no change notice applies.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Only changed variables are forwarded. Each forward sets the panel's matching bit, which the
    // call at the end then handles.
    if ((dirtyFlags & 0x1L) != 0) {
      controlPanel.setData(mData);
    }
    if ((dirtyFlags & 0x2L) != 0) {
      controlPanel.setHandlers(mHandlers);
    }
    if ((dirtyFlags & 0x4L) != 0) {
      controlPanel.setStatus(mStatus);
    }
    executeBindingsOn(controlPanel);
  }
}
