/*
 * Wraps the back button layout and exposes its button; the layout declares no variables, so the
 * binding only gives access to the view. The inflate helpers both lead to inflateInternal with the
 * back button layout id, and the three-argument form supplies the default component.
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
 * Binding for R.layout.article_back_button: the back button of the article toolbars.
 */
public abstract class ArticleBackButtonBinding extends ViewDataBinding {
  /**
   * Taken from slot 1 of the bound-view array by the implementing subclass.
   */
  @NonNull
  public final android.widget.ImageButton backButton;

  protected ArticleBackButtonBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageButton backButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
  }

  @NonNull
  public static ArticleBackButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Forwards with the default component so both overloads share one inflation path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleBackButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleBackButtonBinding>inflateInternal(inflater, R.layout.article_back_button, root, attachToRoot, component);
  }
}
