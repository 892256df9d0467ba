/*
 * Declares the typed binding for a paragraph layout that wraps text around a left-side picture. It
 * exposes the flowing text view, the image view and the nested caption binding, and it stores
 * nullable article and picture variables whose setters a subclass provides. Callers inflate
 * through the static methods, which pass this layout's id to ViewDataBinding.inflateInternal, and
 * then call setArticle and setPicture; the getters return the stored values.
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
 * Binding for R.layout.article_body_paragraph_left_aligned_picture.
 */
public abstract class ArticleBodyParagraphLeftAlignedPictureBinding extends ViewDataBinding {
  @NonNull
  public final fi.hs.android.common.ui.FlowTextView flowText;

  @NonNull
  public final android.widget.ImageView bodyPicture;

  /**
   * Binding of the included caption layout. The subclass writes the picture's caption into its
   * text view and runs its bindings with the parent's.
   */
  @NonNull
  public final fi.hs.android.article.databinding.ArticleComponentPictureCaptionBinding pictureCaption;

  /**
   * Last article passed to setArticle, or null before any call.
   */
  @Nullable
  protected fi.hs.android.common.api.model.Article mArticle;

  /**
   * Last picture passed to setPicture. The subclass reads its caption during binding.
   */
  @Nullable
  protected fi.hs.android.common.api.model.BoaPicture mPicture;

  /**
   * Views arrive already resolved from the subclass's slot mapping, so this constructor only
   * stores them.
   */
  protected ArticleBodyParagraphLeftAlignedPictureBinding(Object _bindingComponent, View _root, int _localFieldCount, fi.hs.android.common.ui.FlowTextView flowText, android.widget.ImageView bodyPicture, fi.hs.android.article.databinding.ArticleComponentPictureCaptionBinding pictureCaption) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flowText = flowText;
    this.bodyPicture = bodyPicture;
    this.pictureCaption = pictureCaption;
  }

  /**
   * Implementations must store the value in mArticle and schedule a rebind.
   */
  public abstract void setArticle(@Nullable fi.hs.android.common.api.model.Article article);

  @Nullable
  public fi.hs.android.common.api.model.Article getArticle() {
    return mArticle;
  }

  /**
   * Implementations must store the value in mPicture and schedule a rebind so the caption is
   * refreshed.
   */
  public abstract void setPicture(@Nullable fi.hs.android.common.api.model.BoaPicture picture);

  @Nullable
  public fi.hs.android.common.api.model.BoaPicture getPicture() {
    return mPicture;
  }

  @NonNull
  public static ArticleBodyParagraphLeftAlignedPictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Supplies DataBindingUtil's default component so callers can use the three-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleBodyParagraphLeftAlignedPictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleBodyParagraphLeftAlignedPictureBinding>inflateInternal(inflater, R.layout.article_body_paragraph_left_aligned_picture, root, attachToRoot, component);
  }
}
