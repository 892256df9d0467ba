/*
 * Base binding for the level 1 wrapper layout, declaring nothing beyond ViewDataBinding. Each
 * inflate overload reaches ViewDataBinding.inflateInternal with R.layout.article_wrapper_level_1.
 * The three-argument form supplies DataBindingUtil's default component.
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
 * Binding for R.layout.article_wrapper_level_1: the frame an article row sits in.
 */
public abstract class ArticleWrapperLevel1Binding extends ViewDataBinding {
  protected ArticleWrapperLevel1Binding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ArticleWrapperLevel1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is null unless one has been set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleWrapperLevel1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleWrapperLevel1Binding>inflateInternal(inflater, R.layout.article_wrapper_level_1, root, attachToRoot, component);
  }
}
