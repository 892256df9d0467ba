/*
 * Binds the audio player's article view: the current article's section title and main header, the
 * visibility of its content, and an error message line. The article arrives wrapped in an
 * ObservableField, which this binding observes, so setting the field's value rebinds without
 * another setter call. Bit 0x1 marks a new field, 0x2 a new error message and 0x4 a changed value
 * inside the field. executeBindings handles the article bits and the error bit as two independent
 * groups.
 */
package fi.hs.android.audio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import fi.hs.android.audio.BR;
import fi.hs.android.audio.R;
import fi.hs.android.common.api.model.Article;

public class AudioPlayerArticleFragmentBindingImpl extends AudioPlayerArticleFragmentBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // These five views are exposed as named fields. Indices 6 and 7 are views used only inside
    // this class.
    sViewsWithIds.put(R.id.content, 1);
    sViewsWithIds.put(R.id.department, 2);
    sViewsWithIds.put(R.id.hardpaywallIcon, 3);
    sViewsWithIds.put(R.id.layout, 4);
    sViewsWithIds.put(R.id.time, 5);
  }

  @NonNull
  private final TextView mboundView6;

  @NonNull
  private final TextView mboundView7;

  private long mDirtyFlags = -1;

  public AudioPlayerArticleFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Eight slots, indices 0 to 7, with no included layouts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }

  private AudioPlayerArticleFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed local slot: the current article field.
    super(bindingComponent, root, 1, (ScrollView) bindings[1], (TextView) bindings[2],
        (ImageView) bindings[3], (ConstraintLayout) bindings[4], (TextView) bindings[5]);
    // Slot 6 shows the main header and slot 7 the error message.
    this.mboundView6 = (TextView) bindings[6];
    this.mboundView7 = (TextView) bindings[7];
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x7 sets all three bits, so the next pass re-registers the field and sets both groups of
      // views.
      mDirtyFlags = 0x7L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // There are no included layouts, so this binding's own flags alone decide.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.currentArticle == variableId) {
      setCurrentArticle((ObservableField<Article>) variable);
    } else if (BR.errorMessage == variableId) {
      setErrorMessage((String) variable);
    } else {
      return false;
    }
    return true;
  }

  public void setCurrentArticle(@Nullable ObservableField<Article> currentArticle) {
    this.mCurrentArticle = currentArticle;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.currentArticle);
    // A new field object also needs re-registration, which happens in executeBindings when bit 0x1
    // is seen.
    super.requestRebind();
  }

  public void setErrorMessage(@Nullable String errorMessage) {
    this.mErrorMessage = errorMessage;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.errorMessage);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only a whole-value change of field slot 0 marks 0x4; ObservableField.set reports BR._all.
    // Notifications for other property ids are ignored.
    if (localFieldId == 0 && fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // 0x5 covers both a new field (0x1) and a new value inside it (0x4). Example:
    // currentArticle.set(a) reaches onFieldChange, sets 0x4, and this block then reads a and shows
    // its section title and header.
    if ((dirtyFlags & 0x5L) != 0) {
      // Moves the observation to the current field. With a null field it only stops observing the
      // old one.
      updateRegistration(0, mCurrentArticle);
      Article article = mCurrentArticle != null ? mCurrentArticle.get() : null;
      department.setText(article != null ? article.getSectionTitle() : null);
      mboundView6.setText(article != null ? article.getMainHeader() : null);
      // Without an article the whole content area is gone, and the texts are cleared to null.
      content.setVisibility(article != null ? View.VISIBLE : View.GONE);
    }
    // The error line does not depend on the article. A null message hides it, while an empty
    // string still leaves it visible.
    if ((dirtyFlags & 0x2L) != 0) {
      mboundView7.setText(mErrorMessage);
      mboundView7.setVisibility(mErrorMessage != null ? View.VISIBLE : View.GONE);
    }
  }
}
