/*
 * Binds a TabBarData to the three archive tabs. setData only stores the data and asks for a
 * rebind. executeBindings reads the three selected flags, registers them as observed fields 0 to
 * 2, and copies their values and the data's click listeners onto the tabs. When a flag changes,
 * onFieldChange marks the binding dirty and the base class schedules another pass, so the
 * selection follows the data without further setData calls.
 */
package fi.hs.android.issues.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.issues.BR;
import fi.hs.android.issues.R;
import fi.hs.android.issues.archive.TabBarData;

public class IssuesArchiveTabBarBindingImpl extends IssuesArchiveTabBarBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 3 match the order in which the abstract constructor takes the tabs, and slot 0 is
    // the root layout.
    sViewsWithIds.put(R.id.allTab, 1);
    sViewsWithIds.put(R.id.loadedTab, 2);
    sViewsWithIds.put(R.id.filterTab, 3);
  }

  @NonNull
  public final LinearLayout mboundView0;

  /**
   * Any nonzero value means a full rebind is due. It starts nonzero so that the first pass binds.
   */
  private long mDirtyFlags = -1;

  public IssuesArchiveTabBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private IssuesArchiveTabBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Observed fields: 0 all, 1 loaded, 2 filter selected.
    super(bindingComponent, root, 3
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[3]);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = -1;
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
      setData((TabBarData) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setData(@Nullable TabBarData data) {
    this.mData = data;
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      mDirtyFlags = -1;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Reset before reading, so a flag that flips during the pass marks the binding dirty again.
      mDirtyFlags = 0;
    }
    TabBarData data = mData;
    ObservableBoolean allSelected = data == null ? null : data.getAllSelected();
    ObservableBoolean loadedSelected = data == null ? null : data.getLoadedSelected();
    ObservableBoolean filterSelected = data == null ? null : data.getFilterSelected();
    // Registering null when the data is null drops the listeners on the previous data's flags.
    updateRegistration(0, allSelected);
    updateRegistration(1, loadedSelected);
    updateRegistration(2, filterSelected);
    // For example, with all selected true and the other two false, only allTab shows as selected.
    // With null data the tabs keep their last state and listeners.
    if (data != null) {
      this.allTab.setSelected(allSelected.get());
      this.loadedTab.setSelected(loadedSelected.get());
      this.filterTab.setSelected(filterSelected.get());
      this.allTab.setOnClickListener(data.getOnAllClick());
      this.loadedTab.setOnClickListener(data.getOnLoadedClick());
      this.filterTab.setOnClickListener(data.getOnFilterClick());
    }
  }
}
