/*
 * Declares the binding for the news_teaser_m layout. It assembles nested content, image,
 * live-indicator and vignette bindings, with a CustomStateConstraintLayout wrapper and a spacer
 * between image and indicator. A single NewsSegment.Data value is set through the abstract
 * setData. The deprecated inflate passes R.layout.news_teaser_m and the caller's component to
 * ViewDataBinding.inflateInternal.
 */
package fi.hs.android.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.common.ui.CustomStateConstraintLayout;
import fi.hs.android.news.NewsSegment;
import fi.hs.android.news.R;

public abstract class NewsTeaserMBinding extends ViewDataBinding {
  @NonNull
  public final NewsTeaserSMLXlContentBinding content;

  /**
   * Uses NewsTeaserImageBinding here, where the news_teaser_l binding uses
   * NewsTeaserImageSquareBinding.
   */
  @NonNull
  public final NewsTeaserImageBinding image;

  @NonNull
  public final Space imageToLiveIndicatorSpacer;

  /**
   * Exposed as a field here; NewsTeaserLBinding has no wrapper field.
   */
  @NonNull
  public final CustomStateConstraintLayout layoutWrapper;

  /**
   * Same indicator binding as the news_teaser_l layout, so it takes the same NewsSegment.Data type
   * and its visibility follows data.getShowLiveArticle().
   */
  @NonNull
  public final NewsTeaserLiveIndicatorFullWidthBinding liveIndicator;

  @NonNull
  public final NewsTeaserVignetteBinding vignette;

  @Bindable
  public NewsSegment.Data mData;

  public NewsTeaserMBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NewsTeaserSMLXlContentBinding content, NewsTeaserImageBinding image,
      Space imageToLiveIndicatorSpacer, CustomStateConstraintLayout layoutWrapper,
      NewsTeaserLiveIndicatorFullWidthBinding liveIndicator, Space spacerBottom,
      NewsTeaserVignetteBinding vignette) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.image = image;
    this.imageToLiveIndicatorSpacer = imageToLiveIndicatorSpacer;
    this.layoutWrapper = layoutWrapper;
    this.liveIndicator = liveIndicator;
    this.vignette = vignette;
  }

  @NonNull
  @Deprecated
  public static NewsTeaserMBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NewsTeaserMBinding>inflateInternal(inflater, R.layout.news_teaser_m, root, attachToRoot, component);
  }

  public abstract void setData(@Nullable NewsSegment.Data data);
}
