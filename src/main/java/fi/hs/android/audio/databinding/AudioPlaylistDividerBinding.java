/*
 * Declares the binding for a divider row that has no variables and no named views. The static
 * methods inflate the audio_playlist_divider layout and return its binding.
 */
package fi.hs.android.audio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.audio.R;

/**
 * Binding for R.layout.audio_playlist_divider: a divider row; it binds nothing.
 */
public abstract class AudioPlaylistDividerBinding extends ViewDataBinding {
  public AudioPlaylistDividerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Supplies the default binding component to the four-argument overload.
   */
  @NonNull
  public static AudioPlaylistDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioPlaylistDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object bindingComponent) {
    // The cast is needed because inflateInternal returns the base ViewDataBinding type.
    // attachToRoot decides whether the row is added to root.
    return (AudioPlaylistDividerBinding)ViewDataBinding.inflateInternal(inflater, R.layout.audio_playlist_divider, root, attachToRoot, bindingComponent);
  }
}
