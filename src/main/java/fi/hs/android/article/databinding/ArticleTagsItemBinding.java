/*
 * Declares the typed handle for the tag item layout, with three public views and one nullable
 * TagItemData variable kept in mData. The views are the tagContainer constraint layout, the text
 * view and the toggle frame. setData is left abstract for the concrete binding. Both inflate
 * overloads end in ViewDataBinding.inflateInternal with R.layout.article_tags_item, and the short
 * one uses the default binding component.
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
import fi.hs.android.article.delegate.TagItemData;
import fi.hs.android.common.ui.CustomStateConstraintLayout;
import fi.hs.android.common.ui.CustomStateFrameLayout;
import fi.hs.android.common.ui.textviews.MultiAppearanceTextView;

/**
 * Binding base for R.layout.article_tags_item: a tag chip with its title and follow toggle.
 */
public abstract class ArticleTagsItemBinding extends ViewDataBinding {
  @NonNull
  public final CustomStateConstraintLayout tagContainer;

  @NonNull
  public final MultiAppearanceTextView text;

  @NonNull
  public final CustomStateFrameLayout toggle;

  @Nullable
  protected TagItemData mData;

  protected ArticleTagsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomStateConstraintLayout tagContainer, MultiAppearanceTextView text, CustomStateFrameLayout toggle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tagContainer = tagContainer;
    this.text = text;
    // The three views are assigned once here and stay fixed for the binding's life; only the data
    // can change.
    this.toggle = toggle;
  }

  /**
   * Abstract here; how the data reaches the views is decided by the concrete binding.
   */
  public abstract void setData(@Nullable TagItemData data);

  @Nullable
  public TagItemData getData() {
    // Returns the stored data, which stays null until something assigns mData.
    return mData;
  }

  @NonNull
  public static ArticleTagsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleTagsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleTagsItemBinding>inflateInternal(inflater, R.layout.article_tags_item, root, attachToRoot, component);
  }
}
