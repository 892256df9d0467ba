/*
 * Binds an IssueLayoutData, a title and a date to one issue view. Each setter stores its value and
 * asks for a full rebind. executeBindings registers the data's status and progress observables and
 * derives the status text from them. It then writes the title, date, status text and visibility,
 * and the root's click and long-click listeners. A change in status or progress leads to another
 * pass, so the status line follows loading progress.
 */
package fi.hs.android.issues.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.common.api.issue.IssueLayoutData;
import fi.hs.android.issues.BR;
import fi.hs.android.issues.R;

public class IssuesIssueViewBindingImpl extends IssuesIssueViewBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 4 follow the order in which the abstract constructor takes the views, and slot 0
    // is the root layout that gets the listeners.
    sViewsWithIds.put(R.id.cover, 1);
    sViewsWithIds.put(R.id.titleView, 2);
    sViewsWithIds.put(R.id.dateView, 3);
    sViewsWithIds.put(R.id.statusView, 4);
  }

  @NonNull
  public final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public IssuesIssueViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private IssuesIssueViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two observed fields: 0 the status, 1 the progress text.
    super(bindingComponent, root, 2
        , (ImageView) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = -1;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.data == variableId) {
      setData((IssueLayoutData) variable);
    } else if (BR.title == variableId) {
      setTitle((String) variable);
    } else if (BR.date == variableId) {
      setDate((String) variable);
    } else {
      // Unknown variable ids are reported as not handled, and the three known ids fall through to
      // return true.
      return false;
    }
    return true;
  }

  @Override
  public void setData(@Nullable IssueLayoutData data) {
    this.mData = data;
    invalidateAll();
  }

  @Override
  public void setTitle(@Nullable String title) {
    this.mTitle = title;
    invalidateAll();
  }

  @Override
  public void setDate(@Nullable String date) {
    this.mDate = date;
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      mDirtyFlags = -1;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Reset before the values are read, so a status or progress change during this pass marks
      // the binding dirty again.
      mDirtyFlags = 0;
    }
    IssueLayoutData data = mData;
    ObservableField<IssueLayoutData.Status> status = data == null ? null : data.getStatus();
    ObservableField<String> progress = data == null ? null : data.getProgressPercentage();
    updateRegistration(0, status);
    updateRegistration(1, progress);
    IssueLayoutData.Status statusValue = status == null ? null : status.get();
    String statusText = null;
    // If the status is LOADING, the text is the progress string, for example "42" when progress
    // holds "42". NOT_LOADING or a null status gives no text, and any other status shows its enum
    // constant name.
    if (statusValue == IssueLayoutData.Status.LOADING) {
      statusText = progress == null ? null : progress.get();
    } else if (statusValue != null && statusValue != IssueLayoutData.Status.NOT_LOADING) {
      statusText = statusValue.name();
    }
    // Title and date are written even when the data is null, since they come from their own
    // setters.
    this.titleView.setText(mTitle);
    this.dateView.setText(mDate);
    this.statusView.setText(statusText);
    // Null text hides the status line with GONE, so it takes no space. An empty progress string
    // still shows it.
    this.statusView.setVisibility(statusText == null ? View.GONE : View.VISIBLE);
    // Null data clears both listeners, so the root keeps no handlers from the previous data.
    this.mboundView0.setOnClickListener(data == null ? null : data.getOnClick());
    this.mboundView0.setOnLongClickListener(data == null ? null : data.getOnLongClick());
  }
}
