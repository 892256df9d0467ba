/*
 * Declares the binding for the full-width live indicator, holding one NewsSegment.Data value.
 * NewsTeaserLiveIndicatorFullWidthBindingImpl implements setData and applies the value to its root
 * and text views.
 */
package fi.hs.android.news.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.news.NewsSegment;

public abstract class NewsTeaserLiveIndicatorFullWidthBinding extends ViewDataBinding {
  @Bindable
  public NewsSegment.Data mData;

  public NewsTeaserLiveIndicatorFullWidthBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable NewsSegment.Data data);
}
