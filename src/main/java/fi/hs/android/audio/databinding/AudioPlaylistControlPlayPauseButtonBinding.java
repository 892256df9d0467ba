/*
 * Declares the play/pause button's binding. The button view is reachable by name, and the
 * implementation supplies the setters for the status and handlers variables, using them to pick
 * the icon and the click action.
 */
package fi.hs.android.audio.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.common.api.audio.AudioServiceBindingHandler;
import fi.hs.android.common.api.audio.AudioServiceStatus;

/**
 * Binding for R.layout.audio_playlist_control_play_pause_button: one button that toggles play and
 * pause and shows the icon for the status.
 */
public abstract class AudioPlaylistControlPlayPauseButtonBinding extends ViewDataBinding {
  @NonNull
  public final ImageView playPauseButton;

  /**
   * Holds the last status and handlers given. The implementation reads them on its next pass, and
   * null is accepted for both.
   */
  @Bindable
  public AudioServiceStatus mStatus;

  @Bindable
  public AudioServiceBindingHandler mHandlers;

  public AudioPlaylistControlPlayPauseButtonBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView playPauseButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playPauseButton = playPauseButton;
  }

  public abstract void setStatus(@Nullable AudioServiceStatus status);

  public abstract void setHandlers(@Nullable AudioServiceBindingHandler handlers);
}
