/*
 * Declares the binding for the papers_page_link layout, exposing its divider, subtitle and title
 * views and a bindable PageLinkDelegate.Data value. The deprecated inflate passes
 * R.layout.papers_page_link, the optional parent, the attach flag and the caller's component to
 * ViewDataBinding.inflateInternal. The concrete subclass implements setData.
 */
package fi.hs.android.issues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.issues.PageLinkDelegate;
import fi.hs.android.issues.R;

public abstract class PapersPageLinkBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @Bindable
  public PageLinkDelegate.Data mData;

  public PapersPageLinkBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, View divider, TextView subtitle, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  @Deprecated
  public static PapersPageLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PapersPageLinkBinding>inflateInternal(inflater, R.layout.papers_page_link, root, attachToRoot, component);
  }

  public abstract void setData(@Nullable PageLinkDelegate.Data data);

  /**
   * Returns whatever mData currently holds, so it reflects setData only when the subclass writes
   * that field; it is null before any value is set.
   */
  @Nullable
  public PageLinkDelegate.Data getData() {
    return mData;
  }
}
