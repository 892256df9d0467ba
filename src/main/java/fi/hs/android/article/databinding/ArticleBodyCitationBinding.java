/*
 * Exposes the citation text view of the citation layout; the layout has no bindable variables, so
 * content is set by callers through the public field. Both inflate overloads reach inflateInternal
 * with the citation layout id, and the shorter one supplies the default component.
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
 * Binding for R.layout.article_body_citation.
 */
public abstract class ArticleBodyCitationBinding extends ViewDataBinding {
  /**
   * Set from slot 1 of the bound-view array by the implementing subclass.
   */
  @NonNull
  public final fi.hs.android.common.ui.textviews.ExtendedAppearanceTextView citation;

  protected ArticleBodyCitationBinding(Object _bindingComponent, View _root, int _localFieldCount, fi.hs.android.common.ui.textviews.ExtendedAppearanceTextView citation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.citation = citation;
  }

  @NonNull
  public static ArticleBodyCitationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default component, keeping a single inflation path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleBodyCitationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleBodyCitationBinding>inflateInternal(inflater, R.layout.article_body_citation, root, attachToRoot, component);
  }
}
