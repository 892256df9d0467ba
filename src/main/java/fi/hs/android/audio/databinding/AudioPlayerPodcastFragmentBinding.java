/*
 * Declares the podcast fragment's binding. The title and text views are reachable by name, and
 * three string variables have getters that return whatever was last set, with null allowed. The
 * static inflate methods create the binding from the audio_player_podcast_fragment layout.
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

/**
 * Binding for R.layout.audio_player_podcast_fragment: the podcast's title and text.
 */
public abstract class AudioPlayerPodcastFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView podcastTitle;

  @NonNull
  public final TextView podcastText;

  /**
   * Title and text are shown as given, and a null empties the matching view.
   */
  @Bindable
  public String mTitle;

  @Bindable
  public String mText;

  /**
   * Stored and readable through getPictureUrl, but the implementation's setter marks no view for
   * update.
   */
  @Bindable
  public String mPictureUrl;

  public AudioPlayerPodcastFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView podcastTitle, TextView podcastText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.podcastTitle = podcastTitle;
    this.podcastText = podcastText;
  }

  public abstract void setTitle(@Nullable String title);

  public abstract void setText(@Nullable String text);

  public abstract void setPictureUrl(@Nullable String pictureUrl);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @Nullable
  public String getText() {
    return mText;
  }

  @Nullable
  public String getPictureUrl() {
    return mPictureUrl;
  }

  @NonNull
  public static AudioPlayerPodcastFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default binding component to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioPlayerPodcastFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal returns a ViewDataBinding, hence the cast. With attachToRoot false, root
    // supplies only layout parameters.
    return (AudioPlayerPodcastFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.audio_player_podcast_fragment, root, attachToRoot, bindingComponent);
  }
}
