/*
 * Declares the typed handle for the divider layout, which has no exposed views and no variables.
 * Both inflate overloads create it through ViewDataBinding.inflateInternal; the three-argument one
 * passes the default DataBindingComponent.
 */
package fi.hs.android.article.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.article.R;

/**
 * Binding for R.layout.article_divider.
 */
public abstract class ArticleDividerBinding extends ViewDataBinding {
  /**
   * Passes the listener slot count straight to ViewDataBinding; the subclass passes 0.
   */
  protected ArticleDividerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ArticleDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleDividerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleDividerBinding>inflateInternal(inflater, R.layout.article_divider, root, attachToRoot, component);
  }
}
