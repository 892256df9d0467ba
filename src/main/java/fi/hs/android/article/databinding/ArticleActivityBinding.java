/*
 * Gives typed access to the article activity layout: final fields for its views and for the
 * bindings of its included layouts, plus one variable, the soft paywall handler.
 * ArticleActivityBindingImpl implements the abstract setter and pushes the handler into the soft
 * paywall binding. Instances come from the static inflate methods, which look up the binding class
 * registered for the layout.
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
 * Binding for R.layout.article_activity: the article pager under the toolbar, and the soft paywall.
 */
public abstract class ArticleActivityBinding extends ViewDataBinding {
  @NonNull
  public final com.google.android.material.appbar.AppBarLayout appBarLayout;

  @NonNull
  public final android.view.View articleStatusBarBackground;

  @NonNull
  public final fi.hs.android.article.databinding.ArticleBackButtonBinding backButtonLayout;

  @NonNull
  public final fi.hs.android.article.databinding.ArticleActivityContentBinding content;

  @NonNull
  public final fi.hs.android.article.databinding.ArticleSoftPaywallBinding softPaywall;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final fi.hs.android.article.databinding.ArticleToolbarItemsBinding toolbarItemLayout;

  /**
   * This field is protected so the implementation can read it while running bindings; the getter
   * returns the last value set, or null until one is set.
   */
  @Nullable
  protected fi.hs.android.article.ArticleSoftPaywallHandler mArticleSoftPaywallHandlers;

  @Nullable
  public fi.hs.android.article.ArticleSoftPaywallHandler getArticleSoftPaywallHandlers() {
    return mArticleSoftPaywallHandlers;
  }

  /**
   * Setting the handler only marks it dirty and queues a rebind, so the soft paywall sees the new
   * handler once bindings run.
   */
  public abstract void setArticleSoftPaywallHandlers(@Nullable fi.hs.android.article.ArticleSoftPaywallHandler articleSoftPaywallHandlers);

  /**
   * _localFieldCount is the number of observed fields the binding tracks; the implementation
   * passes 0.
   */
  protected ArticleActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, com.google.android.material.appbar.AppBarLayout appBarLayout, android.view.View articleStatusBarBackground, fi.hs.android.article.databinding.ArticleBackButtonBinding backButtonLayout, fi.hs.android.article.databinding.ArticleActivityContentBinding content, fi.hs.android.article.databinding.ArticleSoftPaywallBinding softPaywall, androidx.appcompat.widget.Toolbar toolbar, fi.hs.android.article.databinding.ArticleToolbarItemsBinding toolbarItemLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.articleStatusBarBackground = articleStatusBarBackground;
    this.backButtonLayout = backButtonLayout;
    this.content = content;
    this.softPaywall = softPaywall;
    this.toolbar = toolbar;
    this.toolbarItemLayout = toolbarItemLayout;
  }

  @NonNull
  public static ArticleActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With no component argument, the library's default component is used.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.article_activity and returns the binding registered for
    // it, adding it to root only when attachToRoot is true.
    return ViewDataBinding.<ArticleActivityBinding>inflateInternal(inflater, R.layout.article_activity, root, attachToRoot, component);
  }
}
