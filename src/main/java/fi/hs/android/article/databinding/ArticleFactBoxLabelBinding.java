/*
 * Declares the article_fact_box_label binding around one nullable String variable. getText reads
 * mText, the implementation's setText writes it and schedules a rebind, and the static inflate
 * methods build an instance through ViewDataBinding.inflateInternal.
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
 * Binding for R.layout.article_fact_box_label.
 */
public abstract class ArticleFactBoxLabelBinding extends ViewDataBinding {
  /**
   * Last value given to setText. Null is allowed and is passed straight to the label's TextView.
   */
  @Nullable
  protected java.lang.String mText;

  protected ArticleFactBoxLabelBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * The implementation stores the value in mText, which both getText and executeBindings read.
   */
  public abstract void setText(@Nullable java.lang.String text);

  @Nullable
  public java.lang.String getText() {
    return mText;
  }

  @NonNull
  public static ArticleFactBoxLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleFactBoxLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleFactBoxLabelBinding>inflateInternal(inflater, R.layout.article_fact_box_label, root, attachToRoot, component);
  }
}
