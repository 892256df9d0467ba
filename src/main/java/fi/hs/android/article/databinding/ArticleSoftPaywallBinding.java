/*
 * Declares the typed handle for the soft paywall layout: three public buttons (order, login and
 * cancel) and one nullable ArticleSoftPaywallHandler variable kept in mArticleSoftPaywallHandlers.
 * The concrete binding turns that handler into click listeners on the three buttons during its
 * binding pass. Both inflate overloads reach ViewDataBinding.inflateInternal with
 * R.layout.article_soft_paywall, and the shorter one supplies the default binding component.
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
 * Binding for R.layout.article_soft_paywall: the soft paywall over an article; its buttons call
 * the handlers.
 */
public abstract class ArticleSoftPaywallBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button softPaywallOrder;

  @NonNull
  public final android.widget.Button softPaywallLogin;

  @NonNull
  public final android.widget.Button softPaywallCancel;

  @Nullable
  protected fi.hs.android.article.ArticleSoftPaywallHandler mArticleSoftPaywallHandlers;

  @Nullable
  public fi.hs.android.article.ArticleSoftPaywallHandler getArticleSoftPaywallHandlers() {
    // Returns the handler last given to the setter, or null before any call.
    return mArticleSoftPaywallHandlers;
  }

  /**
   * The concrete binding stores the handler and requests a rebind; the listeners change on the
   * next pass, and null removes all three.
   */
  public abstract void setArticleSoftPaywallHandlers(@Nullable fi.hs.android.article.ArticleSoftPaywallHandler articleSoftPaywallHandlers);

  protected ArticleSoftPaywallBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button softPaywallOrder, android.widget.Button softPaywallLogin, android.widget.Button softPaywallCancel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.softPaywallOrder = softPaywallOrder;
    this.softPaywallLogin = softPaywallLogin;
    this.softPaywallCancel = softPaywallCancel;
  }

  @NonNull
  public static ArticleSoftPaywallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleSoftPaywallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleSoftPaywallBinding>inflateInternal(inflater, R.layout.article_soft_paywall, root, attachToRoot, component);
  }
}
