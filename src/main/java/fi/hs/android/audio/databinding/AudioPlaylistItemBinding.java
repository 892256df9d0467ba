/*
 * Declares the playlist row's two text views and its bindable data, and leaves setData abstract.
 * The inflate methods load R.layout.audio_playlist_item through the data binding library and cast
 * the result to this type.
 */
package fi.hs.android.audio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.audio.R;
import fi.hs.android.audio.playlist.QueueSegmentData;

/**
 * Binding for R.layout.audio_playlist_item: one queued item, marked while it is the current one.
 */
public abstract class AudioPlaylistItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  @NonNull
  public final TextView text;

  /**
   * The subclass's executeBindings reads this field. Assigning it directly sets no dirty bit, so
   * the views refresh only through setData.
   */
  @Bindable
  public QueueSegmentData mData;

  public AudioPlaylistItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView title, TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.text = text;
  }

  public abstract void setData(@Nullable QueueSegmentData data);

  @NonNull
  public static AudioPlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component held by DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioPlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (AudioPlaylistItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.audio_playlist_item, root, attachToRoot, bindingComponent);
  }
}
