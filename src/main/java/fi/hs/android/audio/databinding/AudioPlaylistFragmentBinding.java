/*
 * Declares the playlist fragment's binding. The included panel binding and the list view are
 * reachable by name, along with four bound variables: handlers, an observable current item, the
 * status and a skip amount in seconds. Getters return what was last set and the setters are
 * abstract. The static inflate methods create the binding from the audio_playlist_fragment layout.
 */
package fi.hs.android.audio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.hs.android.audio.R;
import fi.hs.android.common.api.audio.AudioServiceBindingHandler;
import fi.hs.android.common.api.audio.AudioServiceStatus;
import fi.hs.android.common.api.audio.PlaylistItem;

/**
 * Binding for R.layout.audio_playlist_fragment: the queue list and the included control panel,
 * which gets the bound variables.
 */
public abstract class AudioPlaylistFragmentBinding extends ViewDataBinding {
  /**
   * Binding of the included panel layout, set once at construction.
   */
  @NonNull
  public final AudioPlaylistControlPanelBinding panel;

  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  public AudioServiceBindingHandler mHandlers;

  /**
   * The observable wrapper itself is the variable. A setter call replaces the wrapper, while a set
   * on the wrapper changes its value in place.
   */
  @Bindable
  public ObservableField<PlaylistItem> mCurrentItem;

  @Bindable
  public AudioServiceStatus mStatus;

  /**
   * A primitive int, so it reads 0 until set, unlike the other variables, which read null.
   */
  @Bindable
  public int mSkipAmountSeconds;

  public AudioPlaylistFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AudioPlaylistControlPanelBinding panel, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.panel = panel;
    this.recyclerView = recyclerView;
  }

  public abstract void setHandlers(@Nullable AudioServiceBindingHandler handlers);

  @Nullable
  public AudioServiceBindingHandler getHandlers() {
    return mHandlers;
  }

  @Nullable
  public ObservableField<PlaylistItem> getCurrentItem() {
    return mCurrentItem;
  }

  @Nullable
  public AudioServiceStatus getStatus() {
    return mStatus;
  }

  public int getSkipAmountSeconds() {
    return mSkipAmountSeconds;
  }

  public abstract void setCurrentItem(@Nullable ObservableField<PlaylistItem> currentItem);

  public abstract void setStatus(@Nullable AudioServiceStatus status);

  public abstract void setSkipAmountSeconds(int skipAmountSeconds);

  @NonNull
  public static AudioPlaylistFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioPlaylistFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal returns the base type, hence the cast.
    return (AudioPlaylistFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.audio_playlist_fragment, root, attachToRoot, bindingComponent);
  }
}
