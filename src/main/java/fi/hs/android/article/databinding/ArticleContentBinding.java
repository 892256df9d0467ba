/*
 * Declares the typed handle for the article content layout. It exposes the SwipeRefreshLayout and
 * the RecyclerView, and holds the Boolean error flag that decides whether the list or the error
 * message shows. The subclass implements setError, storing the flag into mError and scheduling a
 * rebind. The inflate overloads create the binding through ViewDataBinding.inflateInternal.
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
 * Binding for R.layout.article_content: one article page, its list of parts and the message shown when the article cannot be loaded.
 */
public abstract class ArticleContentBinding extends ViewDataBinding {
  /**
   * The layout's root view; the subclass casts slot 0 of the bindings array to it.
   */
  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  /**
   * Boxed, so it can be null; the subclass treats null like false.
   */
  @Nullable
  protected java.lang.Boolean mError;

  protected ArticleContentBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh, androidx.recyclerview.widget.RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.swipeRefresh = swipeRefresh;
    this.recyclerView = recyclerView;
  }

  public abstract void setError(@Nullable java.lang.Boolean error);

  @Nullable
  public java.lang.Boolean getError() {
    return mError;
  }

  @NonNull
  public static ArticleContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Supplies the default DataBindingComponent to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleContentBinding>inflateInternal(inflater, R.layout.article_content, root, attachToRoot, component);
  }
}
