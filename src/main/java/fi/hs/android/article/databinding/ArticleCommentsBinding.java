/*
 * Declares the typed handle for the comments row layout: it exposes the Button and holds the
 * ArticleCommentsDelegate.Data the row is built from. Concrete bindings come from the inflate
 * overloads through ViewDataBinding.inflateInternal. The subclass's setData stores the data into
 * mData and schedules a rebind.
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
 * Binding for R.layout.article_comments.
 */
public abstract class ArticleCommentsBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button button;

  /**
   * Null until setData is called. The subclass reads it at each binding pass to decide the row's
   * visibility and texts.
   */
  @Nullable
  protected fi.hs.android.article.delegate.ArticleCommentsDelegate.Data mData;

  protected ArticleCommentsBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
  }

  public abstract void setData(@Nullable fi.hs.android.article.delegate.ArticleCommentsDelegate.Data data);

  @Nullable
  public fi.hs.android.article.delegate.ArticleCommentsDelegate.Data getData() {
    return mData;
  }

  @NonNull
  public static ArticleCommentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default DataBindingComponent set for the process.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleCommentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleCommentsBinding>inflateInternal(inflater, R.layout.article_comments, root, attachToRoot, component);
  }
}
