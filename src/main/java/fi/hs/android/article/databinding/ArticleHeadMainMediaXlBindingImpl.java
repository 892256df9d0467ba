/*
 * Loads the picture of a media item into the picture view of the xl layout, using an article's id
 * as extra input. setArticle and setMedia each store their value, raise the one dirty bit and
 * request a rebind. The later executeBindings pass reads the picture and the id and makes two
 * picture-loader calls. Since both variables share bit 0x1, a change to either one reruns both
 * calls. No observable is registered, so nothing but the setters and invalidateAll marks the
 * binding dirty.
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

public class ArticleHeadMainMediaXlBindingImpl extends ArticleHeadMainMediaXlBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The root view sits at index 0, so these entries place picture at 1 and playIcon at 2, within
    // the 3 slots requested from mapBindings.
    sViewsWithIds.put(R.id.picture, 1);
    sViewsWithIds.put(R.id.playIcon, 2);
  }

  @NonNull
  public final android.widget.FrameLayout mboundView0;

  /**
   * Initially -1, meaning every bit is set, so a pending rebind is reported until the
   * constructor's invalidateAll resets it to 0x1.
   */
  public long mDirtyFlags = -1;

  public ArticleHeadMainMediaXlBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ArticleHeadMainMediaXlBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[2]);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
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
    if (BR.article == variableId) {
      setArticle((fi.hs.android.common.api.model.Article) variable);
      return true;
    }
    if (BR.media == variableId) {
      setMedia((fi.hs.android.common.api.model.Media) variable);
      return true;
    }
    // false signals that variableId does not belong to this layout.
    return false;
  }

  @Override
  public void setArticle(@Nullable fi.hs.android.common.api.model.Article article) {
    this.mArticle = article;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.article);
    super.requestRebind();
  }

  @Override
  public void setMedia(@Nullable fi.hs.android.common.api.model.Media media) {
    this.mMedia = media;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.media);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      // The snapshot and reset happen together under the lock; a setter that lands mid-pass raises
      // the bit again and triggers a further pass.
      mDirtyFlags = 0;
    }
    fi.hs.android.common.api.model.Article article = mArticle;
    fi.hs.android.common.api.model.Media media = mMedia;
    fi.hs.android.common.api.model.BoaPicture mediaPicture = null;
    java.lang.String articleId = null;
    if (dirtyFlags != 0) {
      if (media != null) {
        // read media.picture
        mediaPicture = media.getPicture();
      }
      if (article != null) {
        // read article.id
        articleId = article.getId();
      }
      // Called whether or not media and article are null, so the loader may receive a null
      // picture, a null media or a null id; the plain load is always issued before the gallery
      // load.
      mBindingComponent.getPictureLoader().loadPicture(this.picture, mediaPicture);
      mBindingComponent.getPictureLoader().loadGalleryPicture(this.picture, media, articleId);
    }
  }
}
