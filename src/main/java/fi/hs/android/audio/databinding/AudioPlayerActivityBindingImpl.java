/*
 * Binds the audio player screen's layout: a toolbar holding two included layouts, plus a back
 * button and a fragment container. Dirty bit 0x2 marks new subscribe button data; 0x1 is set only
 * together with it, by invalidateAll. executeBindings clears the flags under the lock and pushes
 * data into the included widget only when 0x2 is set. It then runs the pending bindings of both
 * included layouts.
 */
package fi.hs.android.audio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.article.databinding.ArticleToolbarItemsBinding;
import fi.hs.android.audio.BR;
import fi.hs.android.audio.R;
import fi.hs.android.common.api.audio.AudioServiceStatus;
import fi.hs.android.fronttopcenterwidget.FrontTopCenterWidgetData;
import fi.hs.android.fronttopcenterwidget.databinding.FrontTopCenterWidgetBinding;

public class AudioPlayerActivityBindingImpl extends AudioPlayerActivityBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Index 1, the toolbar, holds the two includes. They land at indices 4 and 5 of a six-slot
    // bindings array.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(1, new String[]{"front_top_center_widget", "article_toolbar_items"}, new int[]{4, 5},
        new int[]{R.layout.front_top_center_widget, R.layout.article_toolbar_items});
    sViewsWithIds = new SparseIntArray();
    // These views have ids but no binding expressions; mapBindings puts them at indices 2 and 3.
    sViewsWithIds.put(R.id.backButton, 2);
    sViewsWithIds.put(R.id.fragment, 3);
  }

  /**
   * All bits start set, until the constructor's invalidateAll narrows them to 0x3.
   */
  private long mDirtyFlags = -1;

  public AudioPlayerActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private AudioPlayerActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts follow the array indices: 2 back button, 3 fragment, 4 subscribe widget, 1
    // toolbar, 5 toolbar items. The 0 means no observed local fields, which matches onFieldChange
    // always returning false.
    super(bindingComponent, root, 0, (FrameLayout) bindings[2], (FrameLayout) bindings[3],
        (FrontTopCenterWidgetBinding) bindings[4], (Toolbar) bindings[1], (ArticleToolbarItemsBinding) bindings[5]);
    // Makes the included bindings route their rebind requests through this binding.
    setContainedBinding(this.subscribeButtonLayout);
    setContainedBinding(this.toolbarItemLayout);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x3 sets both bits this class uses, so the next pass treats everything as changed.
      mDirtyFlags = 0x3L;
    }
    // Included layouts keep their own flags, so they must be invalidated separately.
    subscribeButtonLayout.invalidateAll();
    toolbarItemLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in either included layout counts too, since their bindings run inside this
    // one's executeBindings.
    return subscribeButtonLayout.hasPendingBindings() || toolbarItemLayout.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.status == variableId) {
      setStatus((AudioServiceStatus) variable);
    } else if (BR.subscribeButtonData == variableId) {
      setSubscribeButtonData((FrontTopCenterWidgetData) variable);
    } else {
      return false;
    }
    return true;
  }

  public void setStatus(@Nullable AudioServiceStatus status) {
    this.mStatus = status;
    // No dirty bit and no rebind here: status feeds no binding expression in this layout, so only
    // property listeners are told.
    notifyPropertyChanged(BR.status);
  }

  public void setSubscribeButtonData(@Nullable FrontTopCenterWidgetData subscribeButtonData) {
    this.mSubscribeButtonData = subscribeButtonData;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.subscribeButtonData);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable local fields are registered, so there is no field change to react to.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Flags are copied and cleared in one locked step. A setter racing with the pass then sets
      // its bit again for the next pass instead of losing it.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x2L) != 0) {
      // Example: after setSubscribeButtonData(d) the flags are 0x2 and the widget receives d.
      // After the constructor alone they are 0x3, and the widget receives the current value, which
      // may be null.
      subscribeButtonLayout.setData(mSubscribeButtonData);
    }
    // Included bindings run on every pass, dirty or not; each one checks its own flags.
    executeBindingsOn(subscribeButtonLayout);
    executeBindingsOn(toolbarItemLayout);
  }
}
