/*
 * Keeps the control panel's views in step with three bound variables and two observed text fields.
 * Each setter, and each change notice from the position or duration field, sets a bit in a dirty
 * mask, and the binding is then scheduled to rebind. executeBindings takes the mask and updates
 * only the views whose bits are set. The play/pause button belongs to an included binding: it gets
 * handlers and status passed down and is rebound at the end of each pass.
 */
package fi.hs.android.audio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.audio.BR;
import fi.hs.android.audio.R;
import fi.hs.android.audio.player.AudioPlayerFragment;
import fi.hs.android.common.api.audio.AudioServiceBindingHandler;
import fi.hs.android.common.api.audio.AudioServiceStatus;

public class AudioPlayerControlPanelBindingImpl extends AudioPlayerControlPanelBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 5 of the mapped views holds an include of the play/pause layout, whose binding lands in
    // slot 9 of the 11-slot array.
    sIncludes = new ViewDataBinding.IncludedLayouts(10);
    sIncludes.setIncludes(5, new String[]{"audio_playlist_control_play_pause_button"}, new int[]{9},
        new int[]{R.layout.audio_playlist_control_play_pause_button});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.seekBarContainer, 1);
    sViewsWithIds.put(R.id.seekBar, 2);
  }

  @NonNull
  private final TextView mboundView3;

  @NonNull
  private final TextView mboundView4;

  @NonNull
  private final ImageView mboundView6;

  @NonNull
  private final ImageView mboundView7;

  @NonNull
  private final ImageView mboundView8;

  @NonNull
  private final ImageView mboundView10;

  @NonNull
  private final AudioPlaylistControlPlayPauseButtonBinding mboundView9;

  /**
   * Bits are 0x1 data, 0x2 handlers, 0x4 status, 0x8 position text changed and 0x10 duration text
   * changed. The mask starts with every bit set, and the constructor narrows it to these five.
   */
  private long mDirtyFlags = -1;

  public AudioPlayerControlPanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private AudioPlayerControlPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two observed local slots: 0 is the position text and 1 the duration text.
    super(bindingComponent, root, 2, (LinearLayout) bindings[1], (SeekBar) bindings[2]);
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView4 = (TextView) bindings[4];
    this.mboundView6 = (ImageView) bindings[6];
    this.mboundView7 = (ImageView) bindings[7];
    this.mboundView8 = (ImageView) bindings[8];
    this.mboundView10 = (ImageView) bindings[10];
    // The child must be assigned before invalidateAll below, because invalidateAll calls into it.
    this.mboundView9 = (AudioPlaylistControlPlayPauseButtonBinding) bindings[9];
    setContainedBinding(this.mboundView9);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1fL;
    }
    mboundView9.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return mboundView9.hasPendingBindings();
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
    // Notifies listeners of this bindable property, then schedules a pass. Several sets before
    // that pass merge into it, because the bits accumulate.
    notifyPropertyChanged(variableId);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only whole-field changes from slot 0 or slot 1 count. Returning true makes the base class
    // schedule a rebind, and any other notice marks nothing.
    if (fieldId == BR._all && (localFieldId == 0 || localFieldId == 1)) {
      synchronized (this) {
        mDirtyFlags |= localFieldId == 0 ? 0x8L : 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // The mask is copied and cleared under the lock, so a set that arrives during this pass adds
      // bits for the next pass instead of being wiped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    final AudioPlayerFragment.Data data = mData;
    final AudioServiceBindingHandler handlers = mHandlers;
    // 0x9 means data or position. For example, a new data object (0x1) and a position tick (0x8)
    // both refresh the position text, while a duration change (0x10) skips it.
    if ((dirtyFlags & 0x9L) != 0) {
      ObservableField<String> position = data != null ? data.getMediaPositionText() : null;
      // Moves the slot-0 listener onto the current field, or drops it when data or the field is
      // null, so an old data object's ticks stop marking this binding.
      updateRegistration(0, position);
      mboundView3.setText(position != null ? position.get() : null);
    }
    if ((dirtyFlags & 0x11L) != 0) {
      ObservableField<String> duration = data != null ? data.getMediaDurationText() : null;
      updateRegistration(1, duration);
      mboundView4.setText(duration != null ? duration.get() : null);
    }
    if ((dirtyFlags & 0x2L) != 0) {
      // The null check is needed because a method reference on a null receiver throws. With no
      // handlers, every click listener is removed.
      mboundView6.setOnClickListener(handlers == null ? null : handlers::onClickPrev);
      mboundView7.setOnClickListener(handlers == null ? null : handlers::onClickRewind);
      mboundView8.setOnClickListener(handlers == null ? null : handlers::onClickFastForward);
      mboundView10.setOnClickListener(handlers == null ? null : handlers::onClickNext);
      mboundView9.setHandlers(handlers);
    }
    if ((dirtyFlags & 0x4L) != 0) {
      mboundView9.setStatus(mStatus);
    }
    executeBindingsOn(mboundView9);
  }
}
