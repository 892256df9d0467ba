/*
 * Gives typed access to the edition_article_activity layout: the toolbar, the app bar layout, the
 * status bar background view, and the bindings of five included layouts, two of them from the
 * article module. A subclass finds these and passes them to the protected constructor. inflate
 * creates the binding through the data binding library with the given component.
 */
package fi.hs.android.edition.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import fi.hs.android.edition.R;

/**
 * Binding for edition_article_activity.
 */
public abstract class EditionArticleActivityBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final com.google.android.material.appbar.AppBarLayout editionAppBarLayout;

  @NonNull
  public final android.view.View editionStatusBarBackground;

  /**
   * Holds the included content layout, whose own binding holds the page's views.
   */
  @NonNull
  public final EditionArticleActivityContentBinding content;

  @NonNull
  public final fi.hs.android.article.databinding.ArticleBackButtonBinding backButtonLayout;

  @NonNull
  public final fi.hs.android.article.databinding.ArticleToolbarItemsBinding toolbarItemLayout;

  /**
   * Unlike the other fields, this one may be null, so callers must check it before use.
   */
  @Nullable
  public final EditionToolbarTitleBinding editionActivityTitle;

  @NonNull
  public final EditionLeftTitleBinding editionActivityLeftTitle;

  /**
   * Only stores what the subclass found, in parameter order. Nothing here searches the view tree.
   */
  protected EditionArticleActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.Toolbar toolbar, com.google.android.material.appbar.AppBarLayout editionAppBarLayout, android.view.View editionStatusBarBackground, EditionArticleActivityContentBinding content, fi.hs.android.article.databinding.ArticleBackButtonBinding backButtonLayout, fi.hs.android.article.databinding.ArticleToolbarItemsBinding toolbarItemLayout, EditionToolbarTitleBinding editionActivityTitle, EditionLeftTitleBinding editionActivityLeftTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.editionAppBarLayout = editionAppBarLayout;
    this.editionStatusBarBackground = editionStatusBarBackground;
    this.content = content;
    this.backButtonLayout = backButtonLayout;
    this.toolbarItemLayout = toolbarItemLayout;
    this.editionActivityTitle = editionActivityTitle;
    this.editionActivityLeftTitle = editionActivityLeftTitle;
  }

  @NonNull
  public static EditionArticleActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated layout is added to root. root may be null when
    // attachToRoot is false.
    return ViewDataBinding.<EditionArticleActivityBinding>inflateInternal(inflater, R.layout.edition_article_activity, root, attachToRoot, component);
  }
}
