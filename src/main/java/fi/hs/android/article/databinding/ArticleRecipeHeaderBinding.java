/*
 * Declares the typed handle for the recipe header layout: a public LinearLayout named recipeItems
 * and a nullable ArticleDefaultDelegate.Data variable in mData. The concrete binding ties the
 * root's visibility to that data and never writes recipeItems, so its contents are left to
 * callers. Both inflate overloads end in ViewDataBinding.inflateInternal.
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
 * Binding for R.layout.article_recipe_header: one article row, shown while the data is visible.
 */
public abstract class ArticleRecipeHeaderBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout recipeItems;

  @Nullable
  protected fi.hs.android.article.delegate.ArticleDefaultDelegate.Data mData;

  protected ArticleRecipeHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout recipeItems) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recipeItems = recipeItems;
  }

  /**
   * The concrete binding stores the data and requests a rebind; the root's visibility follows on
   * the next binding pass.
   */
  public abstract void setData(@Nullable fi.hs.android.article.delegate.ArticleDefaultDelegate.Data data);

  @Nullable
  public fi.hs.android.article.delegate.ArticleDefaultDelegate.Data getData() {
    // Null until setData is first called.
    return mData;
  }

  @NonNull
  public static ArticleRecipeHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleRecipeHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleRecipeHeaderBinding>inflateInternal(inflater, R.layout.article_recipe_header, root, attachToRoot, component);
  }
}
