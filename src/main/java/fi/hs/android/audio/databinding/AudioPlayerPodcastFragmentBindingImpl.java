/*
 * Shows the podcast title and text in their two views. setTitle and setText each mark a bit and
 * schedule a pass, and executeBindings writes only the marked views. The picture URL is kept and
 * announced as a property change but never reaches a view.
 */
package fi.hs.android.audio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import fi.hs.android.audio.BR;
import fi.hs.android.audio.R;

public class AudioPlayerPodcastFragmentBindingImpl extends AudioPlayerPodcastFragmentBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.podcastTitle, 1);
    sViewsWithIds.put(R.id.podcastText, 2);
  }

  /**
   * Bits are 0x1 title and 0x2 text; the picture URL has no bit.
   */
  private long mDirtyFlags = -1;

  public AudioPlayerPodcastFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // There are three slots: the two views found by id are 1 and 2, and this layout includes no
    // other layout.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private AudioPlayerPodcastFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Sets both bits, so the first pass writes both views, null values included.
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
    if (BR.title == variableId) {
      setTitle((String) variable);
    } else if (BR.text == variableId) {
      setText((String) variable);
    } else if (BR.pictureUrl == variableId) {
      setPictureUrl((String) variable);
    } else {
      return false;
    }
    return true;
  }

  public void setTitle(@Nullable String title) {
    this.mTitle = title;
    dirty(0x1L, BR.title);
  }

  public void setText(@Nullable String text) {
    this.mText = text;
    dirty(0x2L, BR.text);
  }

  /** No view shows a picture: podcast items carry none. */
  public void setPictureUrl(@Nullable String pictureUrl) {
    this.mPictureUrl = pictureUrl;
    notifyPropertyChanged(BR.pictureUrl);
  }

  private void dirty(long flag, int variableId) {
    synchronized (this) {
      mDirtyFlags |= flag;
    }
    notifyPropertyChanged(variableId);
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
      // The mask is copied and cleared under the lock, so sets made during the pass mark the next
      // pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
      // For example, after setTitle alone the mask is 0x1, so only the title view is written and
      // the text view keeps its value.
      podcastTitle.setText(mTitle);
    }
    if ((dirtyFlags & 0x2L) != 0) {
      podcastText.setText(mText);
    }
  }
}
