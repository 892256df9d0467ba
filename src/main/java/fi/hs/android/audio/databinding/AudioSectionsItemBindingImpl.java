/*
 * Binds one section row: the title and enabled state come from the SectionData itself, the
 * subtitle from its observable subtitle field, and the activated state from its observable active
 * field. Bit 0x1 means new data, 0x2 a subtitle change and 0x4 an active change. executeBindings
 * updates only what the set bits touch.
 */
package fi.hs.android.audio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import fi.hs.android.audio.BR;
import fi.hs.android.audio.R;
import fi.hs.android.audio.sections.SectionData;

public class AudioSectionsItemBindingImpl extends AudioSectionsItemBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title, 1);
    sViewsWithIds.put(R.id.subtitle, 2);
  }

  private long mDirtyFlags = -1;

  public AudioSectionsItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private AudioSectionsItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two observed local slots: 0 is data.subtitle and 1 is data.isActive.
    super(bindingComponent, root, 2, (TextView) bindings[1], (TextView) bindings[2]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // All three bits are set, so the next pass redoes everything.
      mDirtyFlags = 0x7L;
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
    if (BR.data == variableId) {
      setData((SectionData) variable);
      return true;
    }
    return false;
  }

  public void setData(@Nullable SectionData data) {
    this.mData = data;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.data);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    if (fieldId == BR._all && (localFieldId == 0 || localFieldId == 1)) {
      synchronized (this) {
        // Maps the slot to its bit; any other slot, or a change to a single property rather than
        // the whole field, is ignored.
        mDirtyFlags |= localFieldId == 0 ? 0x2L : 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    final SectionData data = mData;
    if ((dirtyFlags & 0x1L) != 0) {
      title.setText(data != null ? data.getTitle() : null);
      // Null data leaves the row enabled, and the row is disabled only when the data says so.
      getRoot().setEnabled(data == null || !data.getDisabled());
    }
    // Example: setting a new subtitle value reports slot 0, which gives 0x2. This branch rewrites
    // the subtitle, while the title and the 0x5 branch stay untouched.
    if ((dirtyFlags & 0x3L) != 0) {
      ObservableField<String> subtitleField = data != null ? data.getSubtitle() : null;
      updateRegistration(0, subtitleField);
      String text = subtitleField != null ? subtitleField.get() : null;
      subtitle.setText(text);
      // A null subtitle hides the view without keeping its space, while an empty string stays
      // visible.
      subtitle.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
    if ((dirtyFlags & 0x5L) != 0) {
      ObservableField<Boolean> activeField = data != null ? data.isActive() : null;
      updateRegistration(1, activeField);
      // A null field and a null value both count as not active.
      getRoot().setActivated(activeField != null && Boolean.TRUE.equals(activeField.get()));
    }
  }
}
