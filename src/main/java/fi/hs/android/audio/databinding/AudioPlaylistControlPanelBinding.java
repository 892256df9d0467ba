/*
 * Declares the bindable inputs of the playlist control panel (status, current item, handlers and
 * skip amount) along with the panel view. All four setters are abstract, and no inflate method is
 * offered here, so instances come from a subclass.
 */
package fi.hs.android.audio.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.common.api.audio.AudioServiceBindingHandler;
import fi.hs.android.common.api.audio.AudioServiceStatus;
import fi.hs.android.common.api.audio.PlaylistItem;

public abstract class AudioPlaylistControlPanelBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout panel;

  @Bindable
  public AudioServiceStatus mStatus;

  @Bindable
  public PlaylistItem mCurrentItem;

  /**
   * Receives click events from the panel, such as the next button.
   */
  @Bindable
  public AudioServiceBindingHandler mHandlers;

  public AudioPlaylistControlPanelBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout panel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.panel = panel;
  }

  public abstract void setStatus(@Nullable AudioServiceStatus status);

  public abstract void setCurrentItem(@Nullable PlaylistItem currentItem);

  /**
   * No field backs this value in this class.
   */
  public abstract void setSkipAmountSeconds(int skipAmountSeconds);

  public abstract void setHandlers(@Nullable AudioServiceBindingHandler handlers);
}
