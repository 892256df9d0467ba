/*
 * Binds an ArticleCommentsDelegate.Data to the comments row. The data's visibility field shows or
 * hides the root, and the data's title, subtitle and button text fill two TextViews and the
 * button. The data builds those three texts as ObservableFields from a Context, and fields caches
 * them per data object so each pass does not rebuild them. executeBindings registers listeners on
 * four observables in slots 0 to 3. A change in any of them goes through onFieldChange, which
 * marks the row dirty so the library schedules another pass.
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

public class ArticleCommentsBindingImpl extends ArticleCommentsBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The button's id maps to slot 3. Slots 1 and 2 are the two TextViews, which mapBindings finds
    // without an id entry, and slot 0 is the root.
    sViewsWithIds.put(R.id.button, 3);
  }

  @NonNull
  public final android.widget.LinearLayout mboundView0;

  @NonNull
  public final android.widget.TextView mboundView1;

  @NonNull
  public final android.widget.TextView mboundView2;

  private androidx.databinding.ObservableField<String> mTitle;
  private androidx.databinding.ObservableField<String> mSubtitle;
  private androidx.databinding.ObservableField<String> mButtonText;
  private fi.hs.android.article.delegate.ArticleCommentsDelegate.Data mFieldsOf;

  /** The texts of one data object, made once when the data is set. */
  private Object fields(fi.hs.android.article.delegate.ArticleCommentsDelegate.Data data) {
    // Compared by identity, so setting the same object again keeps the cached fields, while a
    // different object, even an equal one, rebuilds all three. If the cached data is null and the
    // new data is null, nothing runs and the fields stay null.
    if (data != mFieldsOf) {
      mFieldsOf = data;
      android.content.Context context = getRoot().getContext();
      mTitle = data != null ? data.title(context) : null;
      mSubtitle = data != null ? data.subtitle(context) : null;
      mButtonText = data != null ? data.buttonText(context) : null;
    }
    return data;
  }

  public long mDirtyFlags = -1;

  public ArticleCommentsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ArticleCommentsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Four listener slots: visibility, title, subtitle and button text.
    super(bindingComponent, root, 4
        , (android.widget.Button) bindings[3]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView2 = (android.widget.TextView) bindings[2];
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
      setData((fi.hs.android.article.delegate.ArticleCommentsDelegate.Data) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setData(@Nullable fi.hs.android.article.delegate.ArticleCommentsDelegate.Data data) {
    this.mData = data;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.data);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Any of the four observables changing marks the whole row dirty; returning true makes the
    // library schedule a rebind.
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    fi.hs.android.article.delegate.ArticleCommentsDelegate.Data data = mData;
    if (dirtyFlags != 0) {
      updateRegistration(0, data != null ? data.getVisibilityField() : null);
      // fields runs here, before the subtitle and button text are read, so the cache matches the
      // current data. With null data, all three text slots are unregistered.
      updateRegistration(1, fields(data) != null ? mTitle : null);
      updateRegistration(2, mSubtitle);
      updateRegistration(3, mButtonText);
      getRoot().setVisibility(data != null && data.getVisibilityField().get() ? View.VISIBLE : View.GONE);
      mboundView1.setText(mTitle != null ? mTitle.get() : null);
      mboundView2.setText(mSubtitle != null ? mSubtitle.get() : null);
      button.setText(mButtonText != null ? mButtonText.get() : null);
    }
  }
}
