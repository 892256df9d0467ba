/*
 * Declares the binding for an issue footer with a date text and a title text, fed by bindable
 * date, title and title-line-count values. Each value has its own abstract setter. A setData
 * method that takes IssueLayoutData is also declared.
 */
package fi.hs.android.issues.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.common.api.issue.IssueLayoutData;

public abstract class IssuesIssueViewFooterBinding extends ViewDataBinding {
  @NonNull
  public final TextView dateView;

  @NonNull
  public final TextView titleView;

  @Bindable
  public String mDate;

  @Bindable
  public String mTitle;

  /**
   * Boxed, so it can be null; IssuesIssueViewFooterBindingImpl unboxes null to 0 before using it
   * as both the minimum and maximum line count.
   */
  @Bindable
  public Integer mTitleLines;

  public IssuesIssueViewFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dateView, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dateView = dateView;
    this.titleView = titleView;
  }

  public abstract void setData(@Nullable IssueLayoutData data);

  public abstract void setDate(@Nullable String date);

  public abstract void setTitle(@Nullable String title);

  public abstract void setTitleLines(@Nullable Integer titleLines);
}
