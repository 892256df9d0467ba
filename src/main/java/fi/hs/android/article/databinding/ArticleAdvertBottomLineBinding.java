/*
 * Declares what callers of the bottom advert line binding can reach: the category text view, the
 * held Data, and two inflate helpers. Callers inflate the layout through it, hand it a Data, and
 * leave it to the implementing subclass to push that Data into the views. The three-argument
 * inflate fills in the default binding component, and the four-argument one passes the component
 * with the layout id to inflateInternal.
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
 * Binding for R.layout.article_advert_bottom_line: one article row, shown while the data is visible.
 */
public abstract class ArticleAdvertBottomLineBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView advertCategory;

  /**
   * Assigned only by setData in the subclass; getData returns it as stored, null until the first
   * call.
   */
  @Nullable
  protected fi.hs.android.article.delegate.ArticleDefaultDelegate.Data mData;

  protected ArticleAdvertBottomLineBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView advertCategory) {
    super(_bindingComponent, _root, _localFieldCount);
    this.advertCategory = advertCategory;
  }

  /**
   * The implementation stores the value and schedules a rebind instead of touching the views right
   * away.
   */
  public abstract void setData(@Nullable fi.hs.android.article.delegate.ArticleDefaultDelegate.Data data);

  @Nullable
  public fi.hs.android.article.delegate.ArticleDefaultDelegate.Data getData() {
    return mData;
  }

  @NonNull
  public static ArticleAdvertBottomLineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the four-argument overload so both entry points share one inflation path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleAdvertBottomLineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleAdvertBottomLineBinding>inflateInternal(inflater, R.layout.article_advert_bottom_line, root, attachToRoot, component);
  }
}
