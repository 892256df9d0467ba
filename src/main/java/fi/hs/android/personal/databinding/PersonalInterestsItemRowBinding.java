/*
 * Exposes the row layout's root as a linear layout, items, into which callers place interest
 * cells; the layout has no variables. The inflate overloads default the parent to none, attaching
 * to false and the component to null, then delegate to inflateInternal with the row's layout id.
 */
package fi.hs.android.personal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.personal.R;

/**
 * Binding for personal_interests_item_row, one row of personal interest cells. It has no variables.
 */
public abstract class PersonalInterestsItemRowBinding extends ViewDataBinding {

  /**
   * Mapped from index 0, so it is the row's root view itself.
   */
  @NonNull
  public final android.widget.LinearLayout items;

  protected PersonalInterestsItemRowBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout items) {
    super(_bindingComponent, _root, _localFieldCount);
    this.items = items;
  }

  @NonNull
  public static PersonalInterestsItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    // A row inflated this way has no parent yet and must be added by the caller.
    return inflate(inflater, null, false, null);
  }

  @NonNull
  public static PersonalInterestsItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static PersonalInterestsItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    return ViewDataBinding.<PersonalInterestsItemRowBinding>inflateInternal(inflater, R.layout.personal_interests_item_row, root, attachToRoot, component);
  }
}
