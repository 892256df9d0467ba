/*
 * Binds the interest cell layout, which has nothing to observe or update. The root is the only
 * mapped view and is also the typed field.
 */
package fi.hs.android.personal.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The root is index 0; nothing is bound.
 */
public class PersonalInterestsItemBindingImpl extends PersonalInterestsItemBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * No child has an id, so mapBindings needs an array of just 1, for the root.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = null;

  public PersonalInterestsItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private PersonalInterestsItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Index 0, the root, is cast to the cell view; a root of another type fails here with a
    // ClassCastException.
    super(bindingComponent, root, 0, (fi.hs.android.personal.interest.PersonalInterestsItemView) bindings[0]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Nothing can be pending, as no variable exists.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
