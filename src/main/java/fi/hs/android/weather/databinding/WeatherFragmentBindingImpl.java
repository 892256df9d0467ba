/*
 * Binding for the weather screen. It maps thirteen views by id under the root FrameLayout and
 * passes them to the base class: the image, city texts, background layout, time and date, scroll
 * view, day list, swipe refresh, weekday and wind views. The layout has no variables and no
 * observed fields, so the caller sets all content through the exposed view fields. The dirty flag
 * only tracks whether the scheduled pass has run.
 */
package fi.hs.android.weather.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.weather.R;

public class WeatherFragmentBindingImpl extends WeatherFragmentBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root FrameLayout rootFrameLayout; 1 bigImage, 2 city, 3 cityLayout, 4 colorbg, 5 currentTime, 6 date, 7 scrollView, 8 temperature, 9 weatherDays, 10 weatherSwipeRefresh, 11 weekday, 12 wind, 13 windimage.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.bigImage, 1);
    sViewsWithIds.put(R.id.city, 2);
    sViewsWithIds.put(R.id.cityLayout, 3);
    sViewsWithIds.put(R.id.colorbg, 4);
    sViewsWithIds.put(R.id.currentTime, 5);
    sViewsWithIds.put(R.id.date, 6);
    sViewsWithIds.put(R.id.scrollView, 7);
    sViewsWithIds.put(R.id.temperature, 8);
    sViewsWithIds.put(R.id.weatherDays, 9);
    sViewsWithIds.put(R.id.weatherSwipeRefresh, 10);
    sViewsWithIds.put(R.id.weekday, 11);
    sViewsWithIds.put(R.id.wind, 12);
    sViewsWithIds.put(R.id.windimage, 13);
  }

  /**
   * Non-zero at start, so hasPendingBindings is true until executeBindings runs.
   */
  public long mDirtyFlags = -1;

  public WeatherFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Fourteen slots: the root plus thirteen ids. The array must reach the highest index, 13.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  private WeatherFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each argument casts its slot to the type the layout has there. The root from slot 0 is
    // passed seventh, between date and scrollView.
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (TextView) bindings[2]
        , (LinearLayout) bindings[3]
        , (LinearLayout) bindings[4]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        , (FrameLayout) bindings[0]
        , (ScrollView) bindings[7]
        , (TextView) bindings[8]
        , (LinearLayout) bindings[9]
        , (SwipeRefreshLayout) bindings[10]
        , (TextView) bindings[11]
        , (TextView) bindings[12]
        , (ImageView) bindings[13]
        );
    // Reads the field the base class just set from slot 0 and clears its tag before setRootTag
    // stores this binding on the root.
    this.rootFrameLayout.setTag(null);
    setRootTag(root);
    // Schedules the single pass, which only clears the flag.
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
    // Every variable id is refused.
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are registered, so there is nothing to react to.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
        // The pass writes no view and only marks the binding as up to date.
        mDirtyFlags = 0;
    }
  }
  /* dirty flags
      0x1L: invalidate all
  */
}
