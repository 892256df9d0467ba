/*
 * Concrete binding for the right-aligned picture paragraph layout, which contains a nested caption
 * binding from an included layout. Construction maps five slots, makes the caption binding a
 * contained child, tags the root and invalidates both. Any of setArticle, setPicture or
 * setVariable stores its value, sets the single shared dirty bit and requests a rebind.
 * executeBindings then clears the bit, writes the picture's caption or null into the caption text
 * and executes the child binding. invalidateAll and hasPendingBindings also forward to the child,
 * keeping both bindings consistent.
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

public class ArticleBodyParagraphRightAlignedPictureBindingImpl extends ArticleBodyParagraphRightAlignedPictureBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Include table over 5 slots. The picture caption layout sits inside the LinearLayout at slot
    // 2, and its binding is stored at slot 4.
    sIncludes = new ViewDataBinding.IncludedLayouts(5);
    sIncludes.setIncludes(2, new String[] {"article_component_picture_caption"}, new int[] {4}, new int[] {R.layout.article_component_picture_caption});
    sViewsWithIds = new SparseIntArray();
    // flowText maps to slot 1 and bodyPicture to slot 3. The two LinearLayouts take slots 0 and 2
    // without ids.
    sViewsWithIds.put(R.id.flowText, 1);
    sViewsWithIds.put(R.id.bodyPicture, 3);
  }

  @NonNull
  public final android.widget.LinearLayout mboundView0;

  @NonNull
  public final android.widget.LinearLayout mboundView2;

  /**
   * All bits set at creation. invalidateAll in the constructor replaces this with 0x1.
   */
  public long mDirtyFlags = -1;

  public ArticleBodyParagraphRightAlignedPictureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots are needed: root, flowText, include container, bodyPicture and the nested caption
    // binding.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ArticleBodyParagraphRightAlignedPictureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (fi.hs.android.common.ui.FlowTextView) bindings[1]
        , (android.widget.ImageView) bindings[3]
        , (fi.hs.android.article.databinding.ArticleComponentPictureCaptionBinding) bindings[4]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView2 = (android.widget.LinearLayout) bindings[2];
    // Makes the caption binding a child of this one, so its rebinds are driven from here.
    setContainedBinding(this.pictureCaption);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // The caption binding has a separate dirty state, so it is invalidated explicitly or its views
    // would keep stale values.
    pictureCaption.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Counts the child's pending work as this binding's own, so waiting for this binding also
    // waits for the caption.
    if (pictureCaption.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only BR.article and BR.picture are handled. Other ids return false, and a mistyped value
    // throws on the cast.
    if (BR.article == variableId) {
      setArticle((fi.hs.android.common.api.model.Article) variable);
      return true;
    }
    if (BR.picture == variableId) {
      setPicture((fi.hs.android.common.api.model.BoaPicture) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setArticle(@Nullable fi.hs.android.common.api.model.Article article) {
    this.mArticle = article;
    synchronized (this) {
      // Both variables use bit 0x1, so a change to either one triggers the whole binding pass.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.article);
    super.requestRebind();
  }

  @Override
  public void setPicture(@Nullable fi.hs.android.common.api.model.BoaPicture picture) {
    this.mPicture = picture;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.picture);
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
      mDirtyFlags = 0;
    }
    fi.hs.android.common.api.model.Article article = mArticle;
    fi.hs.android.common.api.model.BoaPicture picture = mPicture;
    if (dirtyFlags != 0) {
      // A null picture sets the caption text to null, so an earlier caption does not linger.
      pictureCaption.text.setText(picture != null ? picture.getCaption() : null);
    }
    // Called even when nothing here was dirty, so pending changes inside the caption binding are
    // still applied.
    executeBindingsOn(pictureCaption);
  }
}
