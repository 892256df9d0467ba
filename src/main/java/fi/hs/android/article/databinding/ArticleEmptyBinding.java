/*
 * Exposes the article_empty layout's root as a typed view and creates instances by inflating that
 * layout. Both inflate overloads end in ViewDataBinding.inflateInternal, and the three-argument
 * one supplies DataBindingUtil's default component.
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
 * Binding for R.layout.article_empty: a spacer view whose height and colour the delegate sets.
 */
public abstract class ArticleEmptyBinding extends ViewDataBinding {
  /**
   * The view given to the constructor. The implementation passes the layout's root here, so this
   * field and getRoot() refer to the same view.
   */
  @NonNull
  public final android.view.View emptyView;

  protected ArticleEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View emptyView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
  }

  @NonNull
  public static ArticleEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Forwards to the deprecated four-argument overload, which is the one that reaches
    // inflateInternal.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleEmptyBinding>inflateInternal(inflater, R.layout.article_empty, root, attachToRoot, component);
  }
}
