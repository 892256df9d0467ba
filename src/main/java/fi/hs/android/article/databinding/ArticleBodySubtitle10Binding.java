/*
 * Declares the typed binding for the level-10 subtitle layout. It has no variables and only
 * exposes the section title text view, which callers fill in directly. Instances are created
 * through the static inflate methods, which pass this layout's id to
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
 * Binding for R.layout.article_body_subtitle10.
 */
public abstract class ArticleBodySubtitle10Binding extends ViewDataBinding {
  /**
   * Title view taken from the inflated layout. With no variables bound, its text is set only
   * through this field.
   */
  @NonNull
  public final android.widget.TextView bodySectionTitle;

  protected ArticleBodySubtitle10Binding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView bodySectionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bodySectionTitle = bodySectionTitle;
  }

  @NonNull
  public static ArticleBodySubtitle10Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Supplies DataBindingUtil's default component so callers need only the inflater, parent and
    // attach flag.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleBodySubtitle10Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleBodySubtitle10Binding>inflateInternal(inflater, R.layout.article_body_subtitle10, root, attachToRoot, component);
  }
}
