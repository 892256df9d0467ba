/*
 * Drives the play/pause button from the service status and the handlers. The status object's
 * observable status field is watched through local slot 0, so a playback change marks the button
 * for rebinding without the status variable being replaced. Each pass then picks the icon and the
 * activated state, and a separate bit rebinds the click listener.
 */
package fi.hs.android.audio.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import fi.hs.android.audio.BR;
import fi.hs.android.audio.R;
import fi.hs.android.common.api.audio.AudioServiceBindingHandler;
import fi.hs.android.common.api.audio.AudioServiceStatus;
import fi.hs.android.common.api.audio.Status;

public class AudioPlaylistControlPlayPauseButtonBindingImpl extends AudioPlaylistControlPlayPauseButtonBinding {

  /**
   * Bits are 0x1 status variable, 0x2 handlers and 0x4 status field changed.
   */
  private long mDirtyFlags = -1;

  public AudioPlaylistControlPlayPauseButtonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // There is one slot and no ids or includes: the single mapped view at slot 0, which the
    // constructor casts to the button.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }

  private AudioPlaylistControlPlayPauseButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed local slot: the status field.
    super(bindingComponent, root, 1, (ImageView) bindings[0]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x7L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.status == variableId) {
      setStatus((AudioServiceStatus) variable);
    } else if (BR.handlers == variableId) {
      setHandlers((AudioServiceBindingHandler) variable);
    } else {
      return false;
    }
    return true;
  }

  public void setStatus(@Nullable AudioServiceStatus status) {
    this.mStatus = status;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.status);
    super.requestRebind();
  }

  public void setHandlers(@Nullable AudioServiceBindingHandler handlers) {
    this.mHandlers = handlers;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.handlers);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    if (localFieldId == 0 && fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    final AudioServiceStatus status = mStatus;
    final AudioServiceBindingHandler handlers = mHandlers;
    // 0x5 means a status variable or status field change. For example, the service going from
    // PREPARING to PAUSED sets 0x4 through onFieldChange, and this block then shows the play icon
    // and clears the activated state.
    if ((dirtyFlags & 0x5L) != 0) {
      ObservableField<Status> statusField = status != null ? status.getStatusObservableField() : null;
      updateRegistration(0, statusField);
      // A null status or field gives a null value, which counts as not playing.
      Status value = statusField != null ? statusField.get() : null;
      // Loading counts as playing, so the pause icon shows while audio loads.
      boolean playing = value == Status.PLAYING || value == Status.PREPARING;
      playPauseButton.setImageResource(playing ? R.drawable.media_pause_button : R.drawable.media_play_button);
      playPauseButton.setActivated(playing);
    }
    if ((dirtyFlags & 0x2L) != 0) {
      // The reference is built only on a non-null handler, because building it on null would
      // throw. Null removes the listener.
      playPauseButton.setOnClickListener(handlers == null ? null : handlers::onTogglePlayPause);
    }
  }
}
