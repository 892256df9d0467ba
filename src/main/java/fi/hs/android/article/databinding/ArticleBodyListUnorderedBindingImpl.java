/*
 * Concrete binding for the unordered-list item layout that copies the paragraph variable into its
 * text view. The constructor maps the inflated views into slots, tags the root and marks
 * everything dirty. setParagraph or setVariable stores new text, sets the single dirty bit and
 * requests a rebind. executeBindings later reads and clears that bit under the object lock and
 * pushes the stored text. The dirty bit is the only state the setters and the binding pass share.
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

public class ArticleBodyListUnorderedBindingImpl extends ArticleBodyListUnorderedBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps the view with id textView to slot 1 of the bindings array. Slot 0 is the root
    // LinearLayout.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.textView, 1);
  }

  @NonNull
  public final android.widget.LinearLayout mboundView0;

  /**
   * Starts as all bits set. The constructor's invalidateAll then narrows it to 0x1, the only bit
   * this class uses.
   */
  public long mDirtyFlags = -1;

  public ArticleBodyListUnorderedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root and fills a 2-slot array: index 0 for the root, index 1 for
    // textView.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ArticleBodyListUnorderedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (fi.hs.android.common.ui.textviews.ExtendedAppearanceTextView) bindings[1]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Guarded by the same lock as executeBindings, so a reset cannot interleave with a
    // read-and-clear.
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
    // Only BR.paragraph is accepted. Any other id returns false, and the value must be a
    // CharSequence or the cast throws.
    if (BR.paragraph == variableId) {
      setParagraph((java.lang.CharSequence) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setParagraph(@Nullable java.lang.CharSequence paragraph) {
    this.mParagraph = paragraph;
    synchronized (this) {
      // OR-ing keeps the bit set if a binding pass is already pending, so several quick
      // setParagraph calls still give a single rebind.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.paragraph);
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
      // Copy then clear inside the lock. A setParagraph that runs during this pass sets the bit
      // again and forces another pass, instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.CharSequence paragraph = mParagraph;
    if (dirtyFlags != 0) {
      // A null paragraph is passed straight to setText, so clearing the variable clears the view's
      // text.
      textView.setText(paragraph);
    }
  }
}
