/*
 * Declares the typed handle for the article paywall layout, exposing the FrameLayout with id frame
 * and no variables. Both inflate overloads delegate to ViewDataBinding.inflateInternal with
 * R.layout.article_paywall. The shorter one uses the default binding component.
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
 * Binding for R.layout.article_paywall.
 */
public abstract class ArticlePaywallBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.FrameLayout frame;

  protected ArticlePaywallBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout frame) {
    super(_bindingComponent, _root, _localFieldCount);
    // Assigned once. No binding pass writes to this view, so whatever it holds is left to callers.
    this.frame = frame;
  }

  @NonNull
  public static ArticlePaywallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticlePaywallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticlePaywallBinding>inflateInternal(inflater, R.layout.article_paywall, root, attachToRoot, component);
  }
}
