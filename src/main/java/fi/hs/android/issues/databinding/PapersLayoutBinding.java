/*
 * Holds the pull-to-refresh container of the papers layout and the list inside it, and inflates
 * that layout with the default binding component. The binding has no variables, so it only gives
 * typed access to the two views, and nothing here sets refresh behavior or list contents.
 */
package fi.hs.android.issues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fi.hs.android.issues.R;

/**
 * Binding for papers_layout: a list under pull-to-refresh. It has no variables.
 */
public abstract class PapersLayoutBinding extends ViewDataBinding {
  /**
   * In the concrete subclass this is also the layout's root view.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView recyclerView;

  protected PapersLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.swipeRefresh = swipeRefresh;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static PapersLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<PapersLayoutBinding>inflateInternal(inflater, R.layout.papers_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
