/*
 * Declares the typed binding for the unordered-list item layout. It exposes the inflated text view
 * and stores a nullable paragraph text, but leaves the setter to a concrete subclass that turns
 * the value into view updates. Callers inflate through the static methods, which pass this
 * layout's id to ViewDataBinding.inflateInternal, and then supply text with setParagraph.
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
 * Binding for R.layout.article_body_list_unordered.
 */
public abstract class ArticleBodyListUnorderedBinding extends ViewDataBinding {
  @NonNull
  public final fi.hs.android.common.ui.textviews.ExtendedAppearanceTextView textView;

  /**
   * Holds the last value given to setParagraph. Only subclasses write it, and getParagraph returns
   * it unchanged, including null.
   */
  @Nullable
  protected java.lang.CharSequence mParagraph;

  protected ArticleBodyListUnorderedBinding(Object _bindingComponent, View _root, int _localFieldCount, fi.hs.android.common.ui.textviews.ExtendedAppearanceTextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
  }

  /**
   * Implementations must store the value in mParagraph and schedule a rebind so the text view
   * picks it up.
   */
  public abstract void setParagraph(@Nullable java.lang.CharSequence paragraph);

  @Nullable
  public java.lang.CharSequence getParagraph() {
    return mParagraph;
  }

  @NonNull
  public static ArticleBodyListUnorderedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the process-wide default component from DataBindingUtil, so most callers need only the
    // inflater, parent and attach flag.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleBodyListUnorderedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleBodyListUnorderedBinding>inflateInternal(inflater, R.layout.article_body_list_unordered, root, attachToRoot, component);
  }
}
