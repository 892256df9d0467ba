/*
 * Declares the binding for the news_teaser_l layout. It is assembled from nested bindings for the
 * content, a square image, a full-width live indicator and a vignette, plus a spacer between image
 * and indicator. It holds one NewsSegment.Data value set through the abstract setData. The
 * deprecated inflate passes R.layout.news_teaser_l and the caller's component to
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

import fi.hs.android.news.NewsSegment;
import fi.hs.android.news.R;

public abstract class NewsTeaserLBinding extends ViewDataBinding {
  /**
   * These are nested binding objects rather than plain views; each carries its own variables and
   * dirty flags.
   */
  @NonNull
  public final NewsTeaserSMLXlContentBinding content;

  @NonNull
  public final NewsTeaserImageSquareBinding image;

  @NonNull
  public final Space imageToLiveIndicatorSpacer;

  /**
   * NewsTeaserLiveIndicatorFullWidthBindingImpl takes the same NewsSegment.Data type, passes
   * data.getShowLiveArticle() to viewVisibleIf on its root, and shows the live article's liveTitle
   * as its text.
   */
  @NonNull
  public final NewsTeaserLiveIndicatorFullWidthBinding liveIndicator;

  @NonNull
  public final NewsTeaserVignetteBinding vignette;

  @Bindable
  public NewsSegment.Data mData;

  public NewsTeaserLBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NewsTeaserSMLXlContentBinding content, NewsTeaserImageSquareBinding image,
      Space imageToLiveIndicatorSpacer, NewsTeaserLiveIndicatorFullWidthBinding liveIndicator,
      Space spacerBottom, NewsTeaserVignetteBinding vignette) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.image = image;
    this.imageToLiveIndicatorSpacer = imageToLiveIndicatorSpacer;
    this.liveIndicator = liveIndicator;
    this.vignette = vignette;
  }

  @NonNull
  @Deprecated
  public static NewsTeaserLBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NewsTeaserLBinding>inflateInternal(inflater, R.layout.news_teaser_l, root, attachToRoot, component);
  }

  public abstract void setData(@Nullable NewsSegment.Data data);
}
