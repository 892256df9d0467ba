/*
 * Exposes the inflated audio_player_article_fragment layout, with views for the article's scroll
 * content, department, time and hard-paywall icon. It declares two bindable inputs: the current
 * article, wrapped in an ObservableField so that its value can change without a new setter call,
 * and an error message string. The setters are abstract, and the getters return the stored fields
 * as they are.
 */
package fi.hs.android.audio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.audio.R;
import fi.hs.android.common.api.model.Article;

public abstract class AudioPlayerArticleFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ScrollView content;

  @NonNull
  public final TextView department;

  @NonNull
  public final ImageView hardpaywallIcon;

  @NonNull
  public final TextView time;

  /**
   * Held as an ObservableField, so a subclass can watch the wrapped Article for changes in
   * addition to replacement of the field itself.
   */
  @Bindable
  public ObservableField<Article> mCurrentArticle;

  /**
   * Null when no error message was set.
   */
  @Bindable
  public String mErrorMessage;

  /**
   * The ConstraintLayout argument is received, but no field is kept for it.
   */
  public AudioPlayerArticleFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ScrollView content, TextView department, ImageView hardpaywallIcon,
      ConstraintLayout layout, TextView time) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.department = department;
    this.hardpaywallIcon = hardpaywallIcon;
    this.time = time;
  }

  public abstract void setCurrentArticle(@Nullable ObservableField<Article> currentArticle);

  public abstract void setErrorMessage(@Nullable String errorMessage);

  @Nullable
  public ObservableField<Article> getCurrentArticle() {
    return mCurrentArticle;
  }

  @Nullable
  public String getErrorMessage() {
    return mErrorMessage;
  }

  @NonNull
  public static AudioPlayerArticleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioPlayerArticleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates R.layout.audio_player_article_fragment and casts the created binding to this type.
    return (AudioPlayerArticleFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.audio_player_article_fragment, root, attachToRoot, bindingComponent);
  }
}
