/*
 * Exposes the inflated audio_player_activity layout: its back button, fragment container, and two
 * nested bindings for the subscribe button and the toolbar items. Two bindable variables, the
 * audio service status and the subscribe button data, are declared here, but their setters are
 * abstract, so pushing them to the views is left to a concrete subclass. Instances come from the
 * inflate methods, which cast whatever ViewDataBinding creates for the layout.
 */
package fi.hs.android.audio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.article.databinding.ArticleToolbarItemsBinding;
import fi.hs.android.audio.R;
import fi.hs.android.common.api.audio.AudioServiceStatus;
import fi.hs.android.fronttopcenterwidget.FrontTopCenterWidgetData;
import fi.hs.android.fronttopcenterwidget.databinding.FrontTopCenterWidgetBinding;

public abstract class AudioPlayerActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout backButton;

  @NonNull
  public final FrameLayout fragment;

  /**
   * Binding of an included layout, so its own variables must be set on it or passed to it by the
   * parent.
   */
  @NonNull
  public final FrontTopCenterWidgetBinding subscribeButtonLayout;

  @NonNull
  public final ArticleToolbarItemsBinding toolbarItemLayout;

  /**
   * Set through setStatus in a subclass; getStatus returns it unchanged.
   */
  @Bindable
  public AudioServiceStatus mStatus;

  @Bindable
  public FrontTopCenterWidgetData mSubscribeButtonData;

  /**
   * The toolbar argument is accepted, but no field is kept for it.
   */
  public AudioPlayerActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout backButton, FrameLayout fragment, FrontTopCenterWidgetBinding subscribeButtonLayout,
      Toolbar toolbar, ArticleToolbarItemsBinding toolbarItemLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.fragment = fragment;
    this.subscribeButtonLayout = subscribeButtonLayout;
    this.toolbarItemLayout = toolbarItemLayout;
  }

  /**
   * Implementations are expected to store the value in mStatus and request a rebind.
   */
  public abstract void setStatus(@Nullable AudioServiceStatus status);

  public abstract void setSubscribeButtonData(@Nullable FrontTopCenterWidgetData subscribeButtonData);

  @Nullable
  public AudioServiceStatus getStatus() {
    return mStatus;
  }

  @Nullable
  public FrontTopCenterWidgetData getSubscribeButtonData() {
    return mSubscribeButtonData;
  }

  /**
   * Uses DataBindingUtil's default component, so callers without a custom component can call this
   * overload.
   */
  @NonNull
  public static AudioPlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioPlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The cast holds only if the binding created for R.layout.audio_player_activity is a subclass
    // of this type.
    return (AudioPlayerActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.audio_player_activity, root, attachToRoot, bindingComponent);
  }
}
