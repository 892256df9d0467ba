/*
 * Exposes the toolbar of the archive activity layout to callers and inflates that layout through
 * the shared binding machinery, while the concrete subclass does the view lookup.
 */
package fi.hs.android.issues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.issues.R;

/**
 * Binding for issues_archive_activity: the toolbar over the archive fragment. No variables.
 */
public abstract class IssuesArchiveActivityBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  /**
   * Takes the toolbar the subclass already found; the local field count passed up is the number of
   * observables the binding can watch, which the subclass sets to zero.
   */
  protected IssuesArchiveActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }

  @NonNull
  public static IssuesArchiveActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<IssuesArchiveActivityBinding>inflateInternal(inflater, R.layout.issues_archive_activity, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
