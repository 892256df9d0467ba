/*
 * Declares the typed handle for the links title layout, which exposes no named views and no
 * variables. Both inflate overloads end in ViewDataBinding.inflateInternal with
 * R.layout.article_links_title. The three-argument form supplies the default binding component.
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
 * Binding for R.layout.article_links_title.
 */
public abstract class ArticleLinksTitleBinding extends ViewDataBinding {
  /**
   * Passes the local field count straight through; the concrete subclass uses 0, since it observes
   * nothing.
   */
  protected ArticleLinksTitleBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ArticleLinksTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleLinksTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleLinksTitleBinding>inflateInternal(inflater, R.layout.article_links_title, root, attachToRoot, component);
  }
}
