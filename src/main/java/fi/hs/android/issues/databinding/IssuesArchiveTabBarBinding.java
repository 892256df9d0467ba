/*
 * Holds the All, Loaded and Filter tab views of the archive tab bar and the TabBarData that drives
 * them. The concrete subclass implements setData and turns the data into selection state and click
 * listeners on each bind pass. getData returns the last value set, or null before any.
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
import fi.hs.android.issues.archive.TabBarData;

/**
 * Binding for issues_archive_tab_bar: the All, Loaded and Filter tabs of the archive.
 */
public abstract class IssuesArchiveTabBarBinding extends ViewDataBinding {
  @NonNull
  public final TextView allTab;

  @NonNull
  public final TextView loadedTab;

  @NonNull
  public final TextView filterTab;

  /**
   * When null, a bind pass leaves the tabs untouched.
   */
  @Bindable
  protected TabBarData mData;

  protected IssuesArchiveTabBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView allTab, TextView loadedTab, TextView filterTab) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allTab = allTab;
    this.loadedTab = loadedTab;
    this.filterTab = filterTab;
  }

  /**
   * In the concrete subclass this stores the data and schedules a full rebind.
   */
  public abstract void setData(@Nullable TabBarData data);

  @Nullable
  public TabBarData getData() {
    return mData;
  }

  @NonNull
  public static IssuesArchiveTabBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return ViewDataBinding.<IssuesArchiveTabBarBinding>inflateInternal(inflater, R.layout.issues_archive_tab_bar, root, attachToRoot, component);
  }
}
