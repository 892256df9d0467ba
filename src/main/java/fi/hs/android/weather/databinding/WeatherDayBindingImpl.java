/*
 * Binding for a weather day layout. It maps the date, guideline, icon, temperature, wind text and
 * wind arrow by id, with the root ConstraintLayout in slot 0, and passes them to the base class in
 * constructor order. There are no variables or observed fields, so callers fill the views directly
 * and each binding pass only clears the dirty flag.
 */
package fi.hs.android.weather.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.weather.R;

public class WeatherDayBindingImpl extends WeatherDayBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root ConstraintLayout weatherdayit; 1 date, 2 guideline, 3 image, 4 temperature, 5 wind, 6 windArrow.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.date, 1);
    sViewsWithIds.put(R.id.guideline, 2);
    sViewsWithIds.put(R.id.image, 3);
    sViewsWithIds.put(R.id.temperature, 4);
    sViewsWithIds.put(R.id.wind, 5);
    sViewsWithIds.put(R.id.windArrow, 6);
  }

  /**
   * -1 keeps the binding pending until the first pass resets it.
   */
  public long mDirtyFlags = -1;

  public WeatherDayBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: the root plus six ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private WeatherDayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each argument casts its slot to the type the layout has there. The root from slot 0 is
    // passed fifth, between temperature and wind, so constructor order differs from slot order.
    super(bindingComponent, root, 0
        , (TextView) bindings[1]
        , (Guideline) bindings[2]
        , (ImageView) bindings[3]
        , (TextView) bindings[4]
        , (ConstraintLayout) bindings[0]
        , (TextView) bindings[5]
        , (ImageView) bindings[6]
        );
    ((ConstraintLayout) bindings[0]).setTag(null);
    // Stores this binding on the root view after its earlier tag has been cleared.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The only flag is invalidate all (0x1). The layout has no variables.
        mDirtyFlags = 0x1L;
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
    // This layout has nothing to set, so every id is refused.
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        // No view is written. The pass only resets the flag, so hasPendingBindings turns false.
        mDirtyFlags = 0;
    }
  }
  /* dirty flags
      0x1L: invalidate all
  */
}
