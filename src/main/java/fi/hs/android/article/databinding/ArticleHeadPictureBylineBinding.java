/*
 * Declares the Data variable for the article_head_picture_byline layout, together with the static
 * methods that inflate it. The concrete subclass implements setData, which stores the value and
 * schedules a rebind.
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
 * Binding for R.layout.article_head_picture_byline: one article row, shown while the data is visible.
 */
public abstract class ArticleHeadPictureBylineBinding extends ViewDataBinding {
  @Nullable
  protected fi.hs.android.article.delegate.ArticleDefaultDelegate.Data mData;

  protected ArticleHeadPictureBylineBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable fi.hs.android.article.delegate.ArticleDefaultDelegate.Data data);

  /**
   * Returns whatever setData last stored, or null before the first call.
   */
  @Nullable
  public fi.hs.android.article.delegate.ArticleDefaultDelegate.Data getData() {
    return mData;
  }

  @NonNull
  public static ArticleHeadPictureBylineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the DataBindingUtil default component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleHeadPictureBylineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates article_head_picture_byline into root, attaching it only if attachToRoot is true.
    return ViewDataBinding.<ArticleHeadPictureBylineBinding>inflateInternal(inflater, R.layout.article_head_picture_byline, root, attachToRoot, component);
  }
}
