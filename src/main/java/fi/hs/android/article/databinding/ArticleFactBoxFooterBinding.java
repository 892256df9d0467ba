/*
 * Typed entry point for the article_fact_box_footer layout. It declares no views or variables and
 * only inflates that layout through ViewDataBinding.inflateInternal, with the three-argument
 * overload filling in DataBindingUtil's default component.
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
 * Binding for R.layout.article_fact_box_footer.
 */
public abstract class ArticleFactBoxFooterBinding extends ViewDataBinding {
  /**
   * _localFieldCount is the number of observable slots the base class reserves; the implementation
   * passes 0.
   */
  protected ArticleFactBoxFooterBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ArticleFactBoxFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the deprecated four-argument overload, which is the one that actually inflates.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleFactBoxFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleFactBoxFooterBinding>inflateInternal(inflater, R.layout.article_fact_box_footer, root, attachToRoot, component);
  }
}
