/*
 * Declares the public side of the control-panel binding. It has two views that callers can reach
 * directly, and three bound variables whose setters the implementing class supplies. That class
 * turns each set into a scheduled view update.
 */
package fi.hs.android.audio.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.audio.player.AudioPlayerFragment;
import fi.hs.android.common.api.audio.AudioServiceBindingHandler;
import fi.hs.android.common.api.audio.AudioServiceStatus;

/**
 * Binding for R.layout.audio_player_control_panel: the seek bar with its times, and the previous,
 * rewind, play/pause, fast-forward and next buttons.
 */
public abstract class AudioPlayerControlPanelBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout seekBarContainer;

  @NonNull
  public final SeekBar seekBar;

  /**
   * Each bindable field holds the last value given to its setter, and the implementation reads it
   * when it rebinds. Null is accepted and clears what the matching views show.
   */
  @Bindable
  public AudioPlayerFragment.Data mData;

  @Bindable
  public AudioServiceBindingHandler mHandlers;

  @Bindable
  public AudioServiceStatus mStatus;

  /**
   * The implementation calls this with the views it mapped from the inflated layout, already cast
   * to their widget types.
   */
  public AudioPlayerControlPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout seekBarContainer, SeekBar seekBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.seekBarContainer = seekBarContainer;
    this.seekBar = seekBar;
  }

  public abstract void setData(@Nullable AudioPlayerFragment.Data data);

  public abstract void setHandlers(@Nullable AudioServiceBindingHandler handlers);

  public abstract void setStatus(@Nullable AudioServiceStatus status);
}
