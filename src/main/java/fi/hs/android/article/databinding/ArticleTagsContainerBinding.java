/*
 * Declares the typed handle for the tags container layout, exposing its RecyclerView as
 * tagContainer and no variables. The binding never writes to the list, so anything set on it, such
 * as items, is left to callers. Both inflate overloads end in ViewDataBinding.inflateInternal with
 * R.layout.article_tags_container.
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
 * Binding for R.layout.article_tags_container.
 */
public abstract class ArticleTagsContainerBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView tagContainer;

  protected ArticleTagsContainerBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView tagContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    // Assigned once from the mapped views and never rebound afterwards.
    this.tagContainer = tagContainer;
  }

  @NonNull
  public static ArticleTagsContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleTagsContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleTagsContainerBinding>inflateInternal(inflater, R.layout.article_tags_container, root, attachToRoot, component);
  }
}
