/*
 * Binds one NewsSegment.Data value to a live-indicator strip: a CustomStateLinearLayout root
 * holding an ExtendedAppearanceTextView. setData stores the value, sets dirty bit 0x1 and requests
 * a rebind, and invalidateAll sets 0x2. executeBindings copies and clears the flags under the
 * lock. If either bit is set, it reads the lane item's section theme, the negative flag and the
 * live article's title and live state. It then applies the negative and theme states to the root,
 * passes the live state to viewVisibleIf and sets the text.
 */
package fi.hs.android.news.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.hs.android.common.api.model.LiveArticle;
import fi.hs.android.common.api.model.SectionThemeHolder;
import fi.hs.android.common.databinding.BindingUtilsKt;
import fi.hs.android.common.ui.CustomStateLinearLayout;
import fi.hs.android.common.ui.textviews.ExtendedAppearanceTextView;
import fi.hs.android.news.BR;
import fi.hs.android.news.NewsSegment;

public class NewsTeaserLiveIndicator20BindingImpl extends NewsTeaserLiveIndicator20Binding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds = null;

  @NonNull
  public final CustomStateLinearLayout mboundView0;

  @NonNull
  public final ExtendedAppearanceTextView mboundView1;

  /**
   * Starts at -1 until the constructor's invalidateAll replaces it with 0x2.
   */
  public long mDirtyFlags = -1;

  public NewsTeaserLiveIndicator20BindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Two slots: 0 the root layout and 1 the text view, with no includes and no id-only views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  public NewsTeaserLiveIndicator20BindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The superclass stores no views, so both bound views live in this class's mboundView fields.
    super(bindingComponent, root, 0
        );
    this.mboundView0 = (CustomStateLinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (ExtendedAppearanceTextView) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Only BR.data is accepted; any other id returns false and leaves the binding unchanged.
      if (BR.data == variableId) {
          setData((fi.hs.android.news.NewsSegment.Data) variable);
      }
      else {
          variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setData(@Nullable NewsSegment.Data Data) {
    this.mData = Data;
    synchronized(this) {
        // Bit 0x1 marks a new data value; a later executeBindings sees it through the 0x3 mask.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.data);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing together under the lock keeps a concurrent setData's bit for the next
    // pass.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    NewsSegment.Data data = mData;
    // These defaults stand whenever data or a nested object is null: null theme and title, and
    // false for negative and live.
    java.lang.String dataLaneItemSectionTheme = null;
    boolean dataLaneItemLiveArticleLive = false;
    boolean dataNegative = false;
    java.lang.String dataLaneItemLiveArticleLiveTitle = null;
    SectionThemeHolder dataLaneItem = null;
    java.lang.Boolean dataNegativeJavaLangBooleanFalse = null;
    LiveArticle dataLaneItemLiveArticle = null;

    // Mask 0x3 covers the data bit and the invalidate-all bit, so either a new value or a full
    // invalidate recomputes every field.
    if ((dirtyFlags & 0x3L) != 0) {

        if (data != null) {
            // read data.laneItem
            dataLaneItem = data.getLaneItem();
            // read data.negative
            dataNegativeJavaLangBooleanFalse = data.getNegative();
            // read data.liveArticle
            dataLaneItemLiveArticle = data.getLiveArticle();
        }

        // With null data the lane item stays null, so the section theme passed on stays null.
        if (dataLaneItem != null) {
            // read data.laneItem.sectionTheme
            dataLaneItemSectionTheme = dataLaneItem.getSectionTheme();
        }
        // read safeUnbox(data.negative)
        dataNegative = ViewDataBinding.safeUnbox(dataNegativeJavaLangBooleanFalse);

        // For example, a live article whose isLive() is false still supplies its title, but
        // viewVisibleIf receives false. Without a live article the title is null and live is
        // false.
        if (dataLaneItemLiveArticle != null) {
            // read data.liveArticle.liveTitle
            dataLaneItemLiveArticleLiveTitle = dataLaneItemLiveArticle.getLiveTitle();
            // read data.liveArticle.live
            dataLaneItemLiveArticleLive = dataLaneItemLiveArticle.isLive();
        }
    }
    // All four view updates run together, using exactly the values recomputed above.
    if ((dirtyFlags & 0x3L) != 0) {
      BindingUtilsKt.stateNegative(this.mboundView0, dataNegative);
      BindingUtilsKt.stateSectionTheme(this.mboundView0, dataLaneItemSectionTheme);
      BindingUtilsKt.viewVisibleIf(this.mboundView0, dataLaneItemLiveArticleLive);
      TextViewBindingAdapter.setText(this.mboundView1, dataLaneItemLiveArticleLiveTitle);
    }
  }
  /* dirty flags
      0x1L: data
      0x2L: invalidate all
  */
}
