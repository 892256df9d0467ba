/*
 * Exposes the three image buttons of the toolbar items layout as final fields and inflates that
 * layout through ViewDataBinding.inflateInternal. The three-argument inflate supplies
 * DataBindingUtil's default component and delegates to the four-argument form, which is
 * deprecated. A subclass constructor passes in the buttons it found in the inflated tree.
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
 * Binding for R.layout.article_toolbar_items: the listen, share and save buttons of the article toolbars.
 */
public abstract class ArticleToolbarItemsBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageButton toolbarItemTts;

  @NonNull
  public final android.widget.ImageButton toolbarItemShare;

  @NonNull
  public final android.widget.ImageButton toolbarItemSaveForLaterItem;

  /**
   * The local field count goes straight to ViewDataBinding; the buttons are stored in the order
   * received, so a subclass must pass them as tts, share, save.
   */
  protected ArticleToolbarItemsBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageButton toolbarItemTts, android.widget.ImageButton toolbarItemShare, android.widget.ImageButton toolbarItemSaveForLaterItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbarItemTts = toolbarItemTts;
    this.toolbarItemShare = toolbarItemShare;
    this.toolbarItemSaveForLaterItem = toolbarItemSaveForLaterItem;
  }

  @NonNull
  public static ArticleToolbarItemsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the app-wide default component, which is null unless one has been set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleToolbarItemsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.article_toolbar_items and returns the binding registered for that layout,
    // typed to this class by the explicit type argument.
    return ViewDataBinding.<ArticleToolbarItemsBinding>inflateInternal(inflater, R.layout.article_toolbar_items, root, attachToRoot, component);
  }
}
