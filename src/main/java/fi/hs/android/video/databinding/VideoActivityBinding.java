/*
 * Inflates the video_activity layout through the data binding library and exposes the controls
 * container, player view and root frame as final fields. Both inflate methods lead to one call on
 * ViewDataBinding.inflateInternal, which returns the concrete subclass for this abstract type.
 */
package fi.hs.android.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.mediarouter.app.MediaRouteButton;

import fi.hs.android.video.R;
import fi.pridarel.player2.fragments.playerfragment.PridarelPlayerView;

public abstract class VideoActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout controlsFragment;

  @NonNull
  public final PridarelPlayerView playerView;

  @NonNull
  public final FrameLayout root;

  /**
   * Called by the concrete binding with views it has already found in the inflated tree;
   * _localFieldCount goes to ViewDataBinding, which uses it to track observable fields.
   */
  public VideoActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MediaRouteButton mediaRouteButton, FrameLayout controlsFragment, PridarelPlayerView playerView,
      FrameLayout root, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.controlsFragment = controlsFragment;
    this.playerView = playerView;
    this.root = root;
  }

  @NonNull
  public static VideoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload, passing the default binding component from
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VideoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is added to root; otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<VideoActivityBinding>inflateInternal(inflater, R.layout.video_activity, root, attachToRoot, component);
  }
}
