/*
 * Holds the cover, title, date and status views of one issue layout together with its three bound
 * values: the layout data, a title string and a date string. The concrete subclass implements the
 * three setters, and each one stores its value and requests a full rebind. The getters return the
 * last stored values, or null before any set.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.common.api.issue.IssueLayoutData;
import fi.hs.android.issues.R;

/**
 * Binding for issues_issue_view: one issue cover with its title, date and download state.
 */
public abstract class IssuesIssueViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView dateView;

  @NonNull
  public final TextView statusView;

  /**
   * Supplies the status, the progress text and the click handlers. The title and date come through
   * their own setters instead.
   */
  @Bindable
  protected IssueLayoutData mData;

  @Bindable
  protected String mTitle;

  @Bindable
  protected String mDate;

  protected IssuesIssueViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cover, TextView titleView, TextView dateView, TextView statusView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cover = cover;
    this.titleView = titleView;
    this.dateView = dateView;
    this.statusView = statusView;
  }

  /**
   * Data, title and date may be set in any order, since each setter triggers a rebind from all
   * three stored values.
   */
  public abstract void setData(@Nullable IssueLayoutData data);

  public abstract void setTitle(@Nullable String title);

  public abstract void setDate(@Nullable String date);

  @Nullable
  public IssueLayoutData getData() {
    return mData;
  }

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @Nullable
  public String getDate() {
    return mDate;
  }

  @NonNull
  public static IssuesIssueViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return ViewDataBinding.<IssuesIssueViewBinding>inflateInternal(inflater, R.layout.issues_issue_view, root, attachToRoot, component);
  }
}
