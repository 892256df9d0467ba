/*
 * Represents the error layout shown for embedded content. It exposes no views or variables, so a
 * caller gets only the root and the inflate helpers. Both overloads inflate the error layout id
 * through inflateInternal; the three-argument form passes the default component.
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
 * Binding for R.layout.article_body_embedded_error: the message shown when embedded content fails to load.
 */
public abstract class ArticleBodyEmbeddedErrorBinding extends ViewDataBinding {
  /**
   * Passes the component, root and local field count straight to the parent; there are no views to
   * store.
   */
  protected ArticleBodyEmbeddedErrorBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ArticleBodyEmbeddedErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Forwards with the default component so both overloads share one path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleBodyEmbeddedErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleBodyEmbeddedErrorBinding>inflateInternal(inflater, R.layout.article_body_embedded_error, root, attachToRoot, component);
  }
}
