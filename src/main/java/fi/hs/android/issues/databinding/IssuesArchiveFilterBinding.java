/*
 * Holds the four chooser text views of the archive filter layout and the filter data they show.
 * The concrete subclass implements setData and turns the data into view text, enabled state and
 * click handlers on the next bind pass. getData only returns what was last set.
 */
package fi.hs.android.issues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.issues.R;
import fi.hs.android.issues.archive.FilterDelegate;

/**
 * Binding for issues_archive_filter: the paper, year, month and day choosers of the archive.
 */
public abstract class IssuesArchiveFilterBinding extends ViewDataBinding {
  @NonNull
  public final TextView paper;

  @NonNull
  public final TextView year;

  @NonNull
  public final TextView month;

  @NonNull
  public final TextView day;

  /**
   * The last value given to setData, and null before any. When it is null, a bind pass leaves the
   * views as they are.
   */
  @Bindable
  protected FilterDelegate.Data mData;

  protected IssuesArchiveFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView paper, TextView year, TextView month, TextView day) {
    super(_bindingComponent, _root, _localFieldCount);
    this.paper = paper;
    this.year = year;
    this.month = month;
    this.day = day;
  }

  /**
   * In the concrete subclass this also builds the text observables and requests a full rebind.
   */
  public abstract void setData(@Nullable FilterDelegate.Data data);

  @Nullable
  public FilterDelegate.Data getData() {
    return mData;
  }

  @NonNull
  public static IssuesArchiveFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return ViewDataBinding.<IssuesArchiveFilterBinding>inflateInternal(inflater, R.layout.issues_archive_filter, root, attachToRoot, component);
  }
}
