/*
 * Binding for the article head row that holds a date TextView and one variable of type
 * ArticleDefaultDelegate.Data. The view reference arrives through the constructor from the
 * implementation's view mapping. mData is written only by the implementation's setData and read
 * back by getData. The static inflate methods build the binding through
 * ViewDataBinding.inflateInternal.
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
 * Binding for R.layout.article_head_date: one article row, shown while the data is visible.
 */
public abstract class ArticleHeadDateBinding extends ViewDataBinding {
  /**
   * The child with id date, which the implementation maps to slot 1.
   */
  @NonNull
  public final android.widget.TextView date;

  /**
   * Row model whose visibility field decides whether the row root is shown; null hides the row.
   */
  @Nullable
  protected fi.hs.android.article.delegate.ArticleDefaultDelegate.Data mData;

  protected ArticleHeadDateBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView date) {
    super(_bindingComponent, _root, _localFieldCount);
    this.date = date;
  }

  public abstract void setData(@Nullable fi.hs.android.article.delegate.ArticleDefaultDelegate.Data data);

  @Nullable
  public fi.hs.android.article.delegate.ArticleDefaultDelegate.Data getData() {
    return mData;
  }

  @NonNull
  public static ArticleHeadDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleHeadDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleHeadDateBinding>inflateInternal(inflater, R.layout.article_head_date, root, attachToRoot, component);
  }
}
