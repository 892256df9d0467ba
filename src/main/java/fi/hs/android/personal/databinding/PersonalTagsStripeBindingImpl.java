/*
 * Maps the stripe layout's root and its three children with ids into the binding and binds
 * nothing, so invalidation schedules an empty pass.
 */
package fi.hs.android.personal.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.personal.R;

/**
 * The root is index 0, the views with ids follow; nothing is bound.
 */
public class PersonalTagsStripeBindingImpl extends PersonalTagsStripeBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Indexes 1 to 3 follow the field order topPart, tagsRecycler, bottomPart. Index 0 is kept for
    // the root, hence the array size 4 in mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.topPart, 1);
    sViewsWithIds.put(R.id.tagsRecycler, 2);
    sViewsWithIds.put(R.id.bottomPart, 3);
  }

  public PersonalTagsStripeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private PersonalTagsStripeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each index is cast to its field type, so a layout whose view with that id has another type
    // fails here.
    super(bindingComponent, root, 0, (android.widget.TextView) bindings[1], (androidx.recyclerview.widget.RecyclerView) bindings[2], (android.view.View) bindings[3]);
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
    // Always false, since there is no variable to change.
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
