/*
 * Writes the photographer credit of an article's media into a text view, and hides the whole row
 * unless the Data's visibility field reads true. setData stores the Data and requests a rebind.
 * executeBindings then registers on the visibility field, so a later change to that field reaches
 * onFieldChange, sets the dirty bit and starts another pass without a new setData call.
 */
package fi.hs.android.article.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.article.BR;
import fi.hs.android.article.R;

public class ArticleHeadPictureBylineBindingImpl extends ArticleHeadPictureBylineBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // No id lookup is needed here: the root and its single text view are found through the
    // layout's binding tags, at indexes 0 and 1 of a 2-slot array.
    sViewsWithIds = null;
  }

  @NonNull
  public final android.widget.LinearLayout mboundView0;

  @NonNull
  public final android.widget.TextView mboundView1;

  public long mDirtyFlags = -1;

  public ArticleHeadPictureBylineBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ArticleHeadPictureBylineBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field, slot 0, which holds the visibility observable registered in
    // executeBindings.
    super(bindingComponent, root, 1);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView1 = (android.widget.TextView) bindings[1];
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.data == variableId) {
      setData((fi.hs.android.article.delegate.ArticleDefaultDelegate.Data) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setData(@Nullable fi.hs.android.article.delegate.ArticleDefaultDelegate.Data data) {
    this.mData = data;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.data);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    // Returning true tells the base class that the change matters, so it requests a rebind.
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    fi.hs.android.article.delegate.ArticleDefaultDelegate.Data data = mData;
    if (dirtyFlags != 0) {
      // When data is null, registering null drops any listener still attached to a previous Data's
      // field.
      updateRegistration(0, data != null ? data.getVisibilityField() : null);
      // Example: null data gives GONE, data whose field is false also gives GONE, and only
      // non-null data whose field reads true gives VISIBLE.
      getRoot().setVisibility(data != null && data.getVisibilityField().get() ? View.VISIBLE : View.GONE);
      fi.hs.android.common.api.model.Article article = data != null ? data.getArticle() : null;
      // A null data or a null article leaves null text; otherwise mediaPhotographer derives the
      // string from the article.
      mboundView1.setText(article != null ? fi.hs.android.article.ArticlePicturesKt.mediaPhotographer(article) : null);
    }
  }
}
