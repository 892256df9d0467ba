/*
 * Declares the top advert line binding as callers see it: the category text view, the held Data,
 * and the inflate helpers. A caller inflates the layout, passes in a Data, and the implementing
 * subclass turns that Data into view state when it rebinds. Both inflate overloads end in
 * inflateInternal with the top-line layout id; the shorter one supplies the default component.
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
 * Binding for R.layout.article_advert_top_line: one article row, shown while the data is visible.
 */
public abstract class ArticleAdvertTopLineBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView advertCategory;

  /**
   * Written only through setData in the subclass and read back unchanged by getData; it stays null
   * until it is set.
   */
  @Nullable
  protected fi.hs.android.article.delegate.ArticleDefaultDelegate.Data mData;

  protected ArticleAdvertTopLineBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView advertCategory) {
    super(_bindingComponent, _root, _localFieldCount);
    this.advertCategory = advertCategory;
  }

  /**
   * The implementation records the value and requests a rebind, so the views change on the next
   * binding pass.
   */
  public abstract void setData(@Nullable fi.hs.android.article.delegate.ArticleDefaultDelegate.Data data);

  @Nullable
  public fi.hs.android.article.delegate.ArticleDefaultDelegate.Data getData() {
    return mData;
  }

  @NonNull
  public static ArticleAdvertTopLineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Supplies the default component and forwards to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleAdvertTopLineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleAdvertTopLineBinding>inflateInternal(inflater, R.layout.article_advert_top_line, root, attachToRoot, component);
  }
}
