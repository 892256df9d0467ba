/*
 * Shows a Link's main header in a TextView. setLink and invalidateAll set bit 0x1 in mDirtyFlags
 * and request a rebind. executeBindings later reads and clears the flags under the instance lock
 * and writes the header text when any bit was set. Only one flag bit exists, so every change
 * rewrites the text.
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

public class ArticleLinkBindingImpl extends ArticleLinkBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The container id maps to slot 1 of the bindings array; the root takes slot 0 and the
    // TextView slot 2, so mapBindings is asked for 3 slots.
    sViewsWithIds.put(R.id.container, 1);
  }

  @NonNull
  public final android.widget.LinearLayout mboundView0;

  @NonNull
  public final android.widget.TextView mboundView2;

  /**
   * Starts at -1, with every bit set, until the constructor's invalidateAll narrows it to 0x1.
   */
  public long mDirtyFlags = -1;

  public ArticleLinkBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ArticleLinkBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields: the Link is read once per pass and not observed, so onFieldChange never
    // has work to do.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[1]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView2 = (android.widget.TextView) bindings[2];
    setRootTag(root);
    // Marks the binding dirty so the first pass clears the text even if setLink is never called.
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
    if (BR.link == variableId) {
      setLink((fi.hs.android.common.api.model.Link) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setLink(@Nullable fi.hs.android.common.api.model.Link link) {
    this.mLink = link;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.link);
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
    fi.hs.android.common.api.model.Link link = mLink;
    if (dirtyFlags != 0) {
      // A null link clears the text; a link whose main header is "Sport" makes the TextView show
      // "Sport".
      mboundView2.setText(link != null ? link.getMainHeader() : null);
    }
  }
}
