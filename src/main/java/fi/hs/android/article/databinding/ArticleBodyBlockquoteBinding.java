/*
 * Exposes the blockquote text view of the blockquote layout, with no bindable variables, so
 * callers set its content directly through the public field. Inflation goes through
 * inflateInternal with the blockquote layout id; the three-argument overload fills in the default
 * component.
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
 * Binding for R.layout.article_body_blockquote.
 */
public abstract class ArticleBodyBlockquoteBinding extends ViewDataBinding {
  /**
   * Filled from slot 1 of the bound-view array by the implementing subclass.
   */
  @NonNull
  public final fi.hs.android.common.ui.textviews.ExtendedAppearanceTextView blockquote;

  protected ArticleBodyBlockquoteBinding(Object _bindingComponent, View _root, int _localFieldCount, fi.hs.android.common.ui.textviews.ExtendedAppearanceTextView blockquote) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blockquote = blockquote;
  }

  @NonNull
  public static ArticleBodyBlockquoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Adds the default component and delegates, so both overloads inflate the same way.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleBodyBlockquoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleBodyBlockquoteBinding>inflateInternal(inflater, R.layout.article_body_blockquote, root, attachToRoot, component);
  }
}
