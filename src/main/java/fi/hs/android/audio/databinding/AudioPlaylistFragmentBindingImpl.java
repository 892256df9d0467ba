/*
 * Binds the playlist screen's layout, a RecyclerView plus an included control panel, and passes
 * four values on to that panel. Each setter stores a value and sets one bit in mDirtyFlags, and a
 * change inside the observed current-item field sets another bit. executeBindings clears the bits
 * under the lock and pushes only the values whose bits were set. It then runs the panel's own
 * pending bindings in the same pass.
 */
package fi.hs.android.audio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.hs.android.audio.BR;
import fi.hs.android.audio.R;
import fi.hs.android.common.api.audio.AudioServiceBindingHandler;
import fi.hs.android.common.api.audio.AudioServiceStatus;
import fi.hs.android.common.api.audio.PlaylistItem;

public class AudioPlaylistFragmentBindingImpl extends AudioPlaylistFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // View slots: 0 is the root, 1 the RecyclerView and 2 the included
    // audio_playlist_control_panel.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, new String[]{"audio_playlist_control_panel"}, new int[]{2},
        new int[]{R.layout.audio_playlist_control_panel});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.recyclerView, 1);
  }

  /**
   * Bits: 0x1 currentItem, 0x2 handlers, 0x4 status, 0x8 skipAmountSeconds, and 0x10 a change
   * inside the current-item field.
   */
  private long mDirtyFlags = -1;

  public AudioPlaylistFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private AudioPlaylistFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed local slot: the current item field.
    super(bindingComponent, root, 1, (AudioPlaylistControlPanelBinding) bindings[2], (RecyclerView) bindings[1]);
    setContainedBinding(this.panel);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x1f sets all five bits, so the next pass pushes every value.
      mDirtyFlags = 0x1fL;
    }
    panel.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return panel.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.handlers == variableId) {
      setHandlers((AudioServiceBindingHandler) variable);
    } else if (BR.currentItem == variableId) {
      setCurrentItem((ObservableField<PlaylistItem>) variable);
    } else if (BR.status == variableId) {
      setStatus((AudioServiceStatus) variable);
    } else if (BR.skipAmountSeconds == variableId) {
      // The Integer is unboxed for an int setter, so a null value throws NullPointerException.
      setSkipAmountSeconds((Integer) variable);
    } else {
      return false;
    }
    return true;
  }

  public void setHandlers(@Nullable AudioServiceBindingHandler handlers) {
    this.mHandlers = handlers;
    dirty(0x2L, BR.handlers);
  }

  public void setCurrentItem(@Nullable ObservableField<PlaylistItem> currentItem) {
    this.mCurrentItem = currentItem;
    dirty(0x1L, BR.currentItem);
  }

  public void setStatus(@Nullable AudioServiceStatus status) {
    this.mStatus = status;
    dirty(0x4L, BR.status);
  }

  public void setSkipAmountSeconds(int skipAmountSeconds) {
    this.mSkipAmountSeconds = skipAmountSeconds;
    dirty(0x8L, BR.skipAmountSeconds);
  }

  /**
   * The bit is set under the lock before the rebind request, so the pass that follows sees it.
   */
  private void dirty(long flag, int variableId) {
    synchronized (this) {
      mDirtyFlags |= flag;
    }
    notifyPropertyChanged(variableId);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 holds the field registered in executeBindings, and returning true asks the framework
    // for a rebind.
    if (localFieldId == 0 && fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // A setter that runs during the pass sets a fresh bit for the next pass, so its change is
      // not lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Either a new field or a change inside it re-registers slot 0 and pushes the value, which is
    // null when the field is null. Example: if only setStatus ran since the last pass, the bits
    // are 0x4, so only panel.setStatus runs.
    if ((dirtyFlags & 0x11L) != 0) {
      updateRegistration(0, mCurrentItem);
      panel.setCurrentItem(mCurrentItem != null ? mCurrentItem.get() : null);
    }
    if ((dirtyFlags & 0x2L) != 0) {
      panel.setHandlers(mHandlers);
    }
    if ((dirtyFlags & 0x4L) != 0) {
      panel.setStatus(mStatus);
    }
    if ((dirtyFlags & 0x8L) != 0) {
      panel.setSkipAmountSeconds(mSkipAmountSeconds);
    }
    executeBindingsOn(panel);
  }
}
