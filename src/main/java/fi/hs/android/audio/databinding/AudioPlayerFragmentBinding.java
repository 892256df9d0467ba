/*
 * Declares the player fragment's binding. The pager and the included control panel are reachable
 * directly, and three bound variables have getters that return whatever was last set. The static
 * inflate methods build the binding from the audio_player_fragment layout.
 */
package fi.hs.android.audio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import fi.hs.android.audio.R;
import fi.hs.android.audio.player.AudioPlayerFragment;
import fi.hs.android.common.api.audio.AudioServiceBindingHandler;
import fi.hs.android.common.api.audio.AudioServiceStatus;

/**
 * Binding for R.layout.audio_player_fragment: the pager of playlist items and the included control
 * panel, which gets the bound variables.
 */
public abstract class AudioPlayerFragmentBinding extends ViewDataBinding {
  /**
   * Binding of the included panel. The implementation forwards data, handlers and status to it, so
   * callers that set them here need not touch the panel.
   */
  @NonNull
  public final AudioPlayerControlPanelBinding controlPanel;

  @NonNull
  public final ViewPager viewPager;

  @Bindable
  public AudioPlayerFragment.Data mData;

  @Bindable
  public AudioServiceBindingHandler mHandlers;

  @Bindable
  public AudioServiceStatus mStatus;

  public AudioPlayerFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AudioPlayerControlPanelBinding controlPanel, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.controlPanel = controlPanel;
    this.viewPager = viewPager;
  }

  public abstract void setData(@Nullable AudioPlayerFragment.Data data);

  public abstract void setHandlers(@Nullable AudioServiceBindingHandler handlers);

  public abstract void setStatus(@Nullable AudioServiceStatus status);

  @Nullable
  public AudioPlayerFragment.Data getData() {
    return mData;
  }

  @Nullable
  public AudioServiceBindingHandler getHandlers() {
    return mHandlers;
  }

  @Nullable
  public AudioServiceStatus getStatus() {
    return mStatus;
  }

  /**
   * Uses the default binding component, then goes through the four-argument form.
   */
  @NonNull
  public static AudioPlayerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioPlayerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal inflates the layout and returns the binding made for it, typed as
    // ViewDataBinding, hence the cast. attachToRoot has the usual LayoutInflater meaning.
    return (AudioPlayerFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.audio_player_fragment, root, attachToRoot, bindingComponent);
  }
}
