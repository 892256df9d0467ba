/*
 * Fills one playlist row from a QueueSegmentData and marks the row activated while its item is the
 * audio service's current item. Bit 0x1 means new data and bit 0x2 a change inside the
 * current-item field. executeBindings redoes the texts and the click listener only on new data. It
 * recomputes activation on either bit and re-registers the field each time.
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
import fi.hs.android.audio.playlist.QueueSegmentData;
import fi.hs.android.common.api.audio.PlaylistItem;

public class AudioPlaylistItemBindingImpl extends AudioPlaylistItemBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title, 1);
    sViewsWithIds.put(R.id.text, 2);
  }

  private long mDirtyFlags = -1;

  public AudioPlaylistItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three view slots: the root, title and text.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private AudioPlaylistItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed local slot: the status's current item field.
    super(bindingComponent, root, 1, (TextView) bindings[1], (TextView) bindings[2]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Both bits are set, so the next pass redoes everything.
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
    if (BR.data == variableId) {
      setData((QueueSegmentData) variable);
      return true;
    }
    return false;
  }

  public void setData(@Nullable QueueSegmentData data) {
    this.mData = data;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.data);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
    final QueueSegmentData data = mData;
    // Null data gives a null item, so both texts are set to null.
    final PlaylistItem item = data != null ? data.getPlaylistItem() : null;
    // Runs on new data only: the click listener captures this data and item, and null data removes
    // the listener.
    if ((dirtyFlags & 0x1L) != 0) {
      title.setText(item != null ? item.getTitle() : null);
      text.setText(item != null ? item.getPlaylistText() : null);
      // A tap plays this item.
      getRoot().setOnClickListener(data == null ? null
          : view -> data.getAudioServiceBindingHandler().onClickPlay(view, item));
    }
    // Activation compares by reference, so an equal but different PlaylistItem object leaves the
    // row not activated. Example: when the current item moves on, only bit 0x2 is set, so the
    // texts stay and only the activated state is recomputed.
    if ((dirtyFlags & 0x3L) != 0) {
      // Re-registering on each pass moves slot 0 to the new data's field when the row is rebound
      // to other data.
      ObservableField<PlaylistItem> currentField = data != null ? data.getStatusService().getCurrentPlaylistItemObservableField() : null;
      updateRegistration(0, currentField);
      getRoot().setActivated(item != null && currentField != null && item == currentField.get());
    }
  }
}
