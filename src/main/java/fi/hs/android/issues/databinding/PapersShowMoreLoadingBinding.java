/*
 * Abstract binding for the load-more row, which has no variables. inflate builds the concrete
 * binding through ViewDataBinding.inflateInternal from the layout id, and attaches it to root only
 * when attachToRoot is true.
 */
package fi.hs.android.issues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.issues.R;

/**
 * Binding for papers_show_more_loading, the load-more row. It has no variables.
 */
public abstract class PapersShowMoreLoadingBinding extends ViewDataBinding {

  /**
   * _localFieldCount is the number of observed fields; the concrete class passes 0.
   */
  protected PapersShowMoreLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PapersShowMoreLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return ViewDataBinding.<PapersShowMoreLoadingBinding>inflateInternal(inflater, R.layout.papers_show_more_loading, root, attachToRoot, component);
  }
}
