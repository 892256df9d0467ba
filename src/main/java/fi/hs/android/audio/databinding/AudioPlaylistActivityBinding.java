/*
 * Exposes the inflated audio_playlist_activity layout, with its change-playlist text, fragment
 * container and title. The audio service status is its only bindable variable; setStatus is
 * abstract, so a generated subclass must store the value and rebind. inflate creates the binding
 * for that layout and casts it.
 */
package fi.hs.android.audio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.audio.R;
import fi.hs.android.common.api.audio.AudioServiceStatus;

public abstract class AudioPlaylistActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextView changePlaylist;

  @NonNull
  public final FrameLayout fragment;

  @NonNull
  public final TextView title;

  @Bindable
  public AudioServiceStatus mStatus;

  /**
   * The toolbar argument is received but not stored.
   */
  public AudioPlaylistActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView changePlaylist, FrameLayout fragment, TextView title,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.changePlaylist = changePlaylist;
    this.fragment = fragment;
    this.title = title;
  }

  /**
   * Implementations are expected to store the status in mStatus and request a rebind.
   */
  public abstract void setStatus(@Nullable AudioServiceStatus status);

  @Nullable
  public AudioServiceStatus getStatus() {
    return mStatus;
  }

  @NonNull
  public static AudioPlaylistActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioPlaylistActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Creates the binding for R.layout.audio_playlist_activity and casts it to this type.
    return (AudioPlaylistActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.audio_playlist_activity, root, attachToRoot, bindingComponent);
  }
}
