/*
 * Gives typed access to the inflated article_tags_title layout; it declares no bindable variables
 * and keeps no view fields, and it only passes the component, root and local field count to
 * ViewDataBinding.
 */
package fi.hs.android.article.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.article.R;
import fi.hs.android.common.ui.textviews.ExtendedAppearanceTextView;

public abstract class ArticleTagsTitleBinding extends ViewDataBinding {

  public ArticleTagsTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ExtendedAppearanceTextView text) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Inflates R.layout.article_tags_title through ViewDataBinding and casts the result; the caller
   * chooses the parent, whether to attach, and the binding component.
   */
  @Deprecated
  @NonNull
  public static ArticleTagsTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ArticleTagsTitleBinding)ViewDataBinding.inflateInternal(inflater, R.layout.article_tags_title, root, attachToRoot, bindingComponent);
  }
}
