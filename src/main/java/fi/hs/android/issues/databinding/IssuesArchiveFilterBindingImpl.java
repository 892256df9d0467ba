/*
 * Binds a FilterDelegate.Data to the paper, year, month and day choosers. setData stores the data,
 * builds four text observables from the root's context and asks for a rebind. executeBindings then
 * registers those observables and the three enabled flags, and copies their values and the click
 * listeners onto the views. A change in any of them reaches onFieldChange, which marks the binding
 * dirty so that the next pass rebinds every view.
 */
package fi.hs.android.issues.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.issues.BR;
import fi.hs.android.issues.R;
import fi.hs.android.issues.archive.FilterDelegate;

public class IssuesArchiveFilterBindingImpl extends IssuesArchiveFilterBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 4 follow the order in which the abstract constructor takes the views, and slot 0
    // is the root layout.
    sViewsWithIds.put(R.id.paper, 1);
    sViewsWithIds.put(R.id.year, 2);
    sViewsWithIds.put(R.id.month, 3);
    sViewsWithIds.put(R.id.day, 4);
  }

  @NonNull
  public final LinearLayout mboundView0;

  /**
   * Starts with all bits set so the first pass binds. It is only compared with zero, so any
   * nonzero value means a full rebind is due.
   */
  private long mDirtyFlags = -1;

  /** The text fields of the current data, made once per data. */
  private ObservableField<String> mPaperText;
  private ObservableField<String> mYearText;
  private ObservableField<String> mMonthText;
  private ObservableField<String> mDayText;

  public IssuesArchiveFilterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private IssuesArchiveFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Observed fields: 0-3 the four texts, 4-6 the year, month and day enabled flags.
    super(bindingComponent, root, 7
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]);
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
      setData((FilterDelegate.Data) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setData(@Nullable FilterDelegate.Data data) {
    this.mData = data;
    // Building the texts here rather than in executeBindings keeps one set of observables for each
    // data, so a rebind registers the same objects again instead of new ones.
    Context context = getRoot().getContext();
    mPaperText = data == null ? null : data.paperText(context);
    mYearText = data == null ? null : data.yearText(context);
    mMonthText = data == null ? null : data.monthText(context);
    mDayText = data == null ? null : data.dayText(context);
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      mDirtyFlags = -1;
    }
    // Returning true makes the base class schedule a rebind for the change.
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Cleared before the views are read, so a field change during this pass sets the flag again
      // and a later pass picks it up.
      mDirtyFlags = 0;
    }
    FilterDelegate.Data data = mData;
    // Each slot holds at most one observable. Registering a new one, or null, drops the listener
    // on the old one, so replaced data stops driving these views.
    updateRegistration(0, mPaperText);
    updateRegistration(1, mYearText);
    updateRegistration(2, mMonthText);
    updateRegistration(3, mDayText);
    ObservableBoolean yearEnabled = data == null ? null : data.getYearEnabled();
    ObservableBoolean monthEnabled = data == null ? null : data.getMonthEnabled();
    ObservableBoolean dayEnabled = data == null ? null : data.getDayEnabled();
    updateRegistration(4, yearEnabled);
    updateRegistration(5, monthEnabled);
    updateRegistration(6, dayEnabled);
    // With null data nothing is written, and the views keep their last values and listeners.
    if (data != null) {
      this.paper.setText(mPaperText.get());
      this.year.setText(mYearText.get());
      this.month.setText(mMonthText.get());
      this.day.setText(mDayText.get());
      this.year.setEnabled(yearEnabled.get());
      this.month.setEnabled(monthEnabled.get());
      this.day.setEnabled(dayEnabled.get());
      // Paper has no enabled flag here, so its state comes only from the layout.
      this.paper.setOnClickListener(data.getPaperOnClickListener());
      this.year.setOnClickListener(data.getYearOnClickListener());
      this.month.setOnClickListener(data.getMonthOnClickListener());
      this.day.setOnClickListener(data.getDayOnClickListener());
    }
  }
}
