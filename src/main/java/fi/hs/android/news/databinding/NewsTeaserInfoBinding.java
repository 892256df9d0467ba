/*
 * Declares the binding for a teaser info row, exposing the saved-article container, the department
 * and time texts, the hard paywall icon and a padding view. Its state is an ArticleInfoData plus
 * four boolean flags: highlight, negative, premium and show-department. Each has an abstract
 * setter for the concrete subclass.
 */
package fi.hs.android.news.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.common.ui.textviews.ExtendedAppearanceTextView;
import fi.hs.android.news.ArticleInfoData;

public abstract class NewsTeaserInfoBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout articleSaved;

  @NonNull
  public final ExtendedAppearanceTextView department;

  @NonNull
  public final ImageView hardpaywallIcon;

  @NonNull
  public final View paddingIfNotSaveArticle;

  @NonNull
  public final ExtendedAppearanceTextView time;

  /**
   * Starts null until setData assigns a value.
   */
  @Bindable
  public ArticleInfoData mData;

  /**
   * Primitive flags default to false and cannot be null, unlike mData.
   */
  @Bindable
  public boolean mHighlight;

  @Bindable
  public boolean mNegative;

  @Bindable
  public boolean mPremium;

  @Bindable
  public boolean mShowDepartment;

  public NewsTeaserInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout articleSaved, ExtendedAppearanceTextView department,
      ExtendedAppearanceTextView extraText, ImageView hardpaywallIcon, View paddingIfNotSaveArticle,
      ConstraintLayout root, ExtendedAppearanceTextView time) {
    super(_bindingComponent, _root, _localFieldCount);
    this.articleSaved = articleSaved;
    this.department = department;
    this.hardpaywallIcon = hardpaywallIcon;
    this.paddingIfNotSaveArticle = paddingIfNotSaveArticle;
    this.time = time;
  }

  public abstract void setData(@Nullable ArticleInfoData data);

  public abstract void setHighlight(boolean highlight);

  public abstract void setNegative(boolean negative);

  public abstract void setPremium(boolean premium);

  public abstract void setShowDepartment(boolean showDepartment);
}
