/*
 * Binds a MagazineTabState to the tab TextView, listening to its selected flag and its label so
 * the tab follows them without setState being called again. setState, or setVariable with
 * BR.state, stores the state and marks everything dirty. executeBindings then registers on the
 * state's two observables and copies their values to the view. A later change to either observable
 * reaches onFieldChange, which marks everything dirty again.
 */
package fi.hs.android.edition.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import fi.hs.android.edition.BR;
import fi.hs.android.edition.R;

public class EditionTabBindingImpl extends EditionTabBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tab, 1);
  }

  private long mDirtyFlags = -1;

  public EditionTabBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private EditionTabBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 is the number of observables watched: local id 0 is the selected flag and id 1 is the
    // label, matching the updateRegistration calls.
    super(bindingComponent, root, 2
        , (android.widget.TextView) bindings[1]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = -1;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.state == variableId) {
      setState((fi.hs.android.edition.MagazineTabState) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setState(@Nullable fi.hs.android.edition.MagazineTabState state) {
    this.mState = state;
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      mDirtyFlags = -1;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
    fi.hs.android.edition.MagazineTabState state = mState;
    androidx.databinding.ObservableBoolean selected = state == null ? null : state.isSelectedObservable();
    androidx.databinding.ObservableField<String> label = state == null ? null : state.getLabelObservable();
    // Registering on an id replaces the listener left from an earlier state; with a null state
    // both ids are registered with null, and the tab keeps the text and selection it last showed.
    updateRegistration(0, selected);
    updateRegistration(1, label);
    if (state != null) {
      this.tab.setSelected(selected.get());
      this.tab.setText(label.get());
    }
  }
}
