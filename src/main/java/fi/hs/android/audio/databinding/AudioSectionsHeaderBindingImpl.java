/*
 * Concrete header binding that maps only the root view and observes nothing, so a rebind just
 * clears its one dirty bit.
 */
package fi.hs.android.audio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import fi.hs.android.audio.R;

public class AudioSectionsHeaderBindingImpl extends AudioSectionsHeaderBinding {

  private long mDirtyFlags = -1;

  public AudioSectionsHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One view slot, the root, so no include or id tables are needed.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }

  private AudioSectionsHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed local fields, which matches an onFieldChange that always returns false.
    super(bindingComponent, root, 0);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Only one bit exists, because there is nothing else to refresh.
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
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
