/*
 * The sections fragment binding holds no variables and observes nothing. It only hands out the
 * RecyclerView, and each rebind just clears its single dirty bit.
 */
package fi.hs.android.audio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import fi.hs.android.audio.R;

public class AudioSectionsFragmentBindingImpl extends AudioSectionsFragmentBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.recyclerView, 1);
  }

  private long mDirtyFlags = -1;

  public AudioSectionsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Two view slots: 0 is the root and 1 the RecyclerView found by its id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private AudioSectionsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // There are zero observed local fields, so onFieldChange has no change to handle and returns
    // false.
    super(bindingComponent, root, 0, (RecyclerView) bindings[1]);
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
      return mDirtyFlags != 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // There is nothing to bind, and clearing the bit makes hasPendingBindings false until the next
    // invalidateAll.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
