/*
 * Fills the playlist screen's toolbar title from the name of the content that the audio service
 * reports. The status variable supplies an observable content field, and the binding registers a
 * listener on that field. Both a new status and a new content value therefore mark the title for
 * rebinding, and each pass reads the field's current value.
 */
package fi.hs.android.audio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import fi.hs.android.audio.BR;
import fi.hs.android.audio.R;
import fi.hs.android.common.api.audio.AudioServiceStatus;
import fi.hs.android.common.api.audio.TtsContent;

public class AudioPlaylistActivityBindingImpl extends AudioPlaylistActivityBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 4 are the views found by id, out of five slots in all.
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.title, 2);
    sViewsWithIds.put(R.id.changePlaylist, 3);
    sViewsWithIds.put(R.id.fragment, 4);
  }

  /**
   * Bits are 0x1 for the status being replaced and 0x2 for the content field changing.
   */
  private long mDirtyFlags = -1;

  public AudioPlaylistActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private AudioPlaylistActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed local slot: the content field, whose name is the title.
    super(bindingComponent, root, 1, (TextView) bindings[3], (FrameLayout) bindings[4],
        (TextView) bindings[2], (Toolbar) bindings[1]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x3L;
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
    if (BR.status == variableId) {
      setStatus((AudioServiceStatus) variable);
      return true;
    }
    return false;
  }

  public void setStatus(@Nullable AudioServiceStatus status) {
    this.mStatus = status;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.status);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // A whole-field change of the registered content field marks bit 0x2; any other notice is
    // ignored.
    if (localFieldId == 0 && fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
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
    // Either bit leads to the same work: reach the field through the current status and read it
    // afresh.
    if ((dirtyFlags & 0x3L) != 0) {
      ObservableField<TtsContent> contentField = mStatus != null ? mStatus.getContentObservableField() : null;
      // Re-registers slot 0 on the current status's field and drops the old field's listener. With
      // a null status, nothing stays registered.
      updateRegistration(0, contentField);
      TtsContent content = contentField != null ? contentField.get() : null;
      // A null status, field or content empties the title.
      title.setText(content != null ? content.getName() : null);
    }
  }
}
