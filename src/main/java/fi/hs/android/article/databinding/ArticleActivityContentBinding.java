/*
 * Gives typed access to the article activity content layout, whose one bound view is the article
 * pager and which has no variables. ArticleActivityBinding holds an instance of it as content. The
 * static inflate methods create one for R.layout.article_activity_content through the library's
 * binding lookup, using the default component when none is given.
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
 * Binding for R.layout.article_activity_content: the pager of the article screens.
 */
public abstract class ArticleActivityContentBinding extends ViewDataBinding {
  @NonNull
  public final fi.hs.android.article.ui.ArticleViewPager pager;

  protected ArticleActivityContentBinding(Object _bindingComponent, View _root, int _localFieldCount, fi.hs.android.article.ui.ArticleViewPager pager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pager = pager;
  }

  @NonNull
  public static ArticleActivityContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleActivityContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root may be null; the layout is added to it only when attachToRoot is true.
    return ViewDataBinding.<ArticleActivityContentBinding>inflateInternal(inflater, R.layout.article_activity_content, root, attachToRoot, component);
  }
}
