/*
 * Declares the typed handle for the article link layout: the LinearLayout with id container and a
 * nullable Link variable that the concrete binding keeps in mLink and renders. Both inflate
 * overloads end in ViewDataBinding.inflateInternal with R.layout.article_link, which builds the
 * concrete binding for that layout. The three-argument form passes the default binding component.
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
 * Binding for R.layout.article_link.
 */
public abstract class ArticleLinkBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout container;

  @Nullable
  protected fi.hs.android.common.api.model.Link mLink;

  protected ArticleLinkBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }

  /**
   * The concrete binding stores the link, marks itself dirty and requests a rebind, so the view
   * changes on the next binding pass and not during this call.
   */
  public abstract void setLink(@Nullable fi.hs.android.common.api.model.Link link);

  @Nullable
  public fi.hs.android.common.api.model.Link getLink() {
    // Returns the value last passed to setLink, or null before any call.
    return mLink;
  }

  @NonNull
  public static ArticleLinkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleLinkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleLinkBinding>inflateInternal(inflater, R.layout.article_link, root, attachToRoot, component);
  }
}
