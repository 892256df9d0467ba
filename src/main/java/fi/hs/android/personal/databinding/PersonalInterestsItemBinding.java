/*
 * Exposes the root of the interest cell layout as a PersonalInterestsItemView, so callers can
 * configure the cell directly; the layout declares no variables. The shorter inflate overloads
 * fill in no parent, no attaching and no binding component before calling inflateInternal with the
 * layout id.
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
 * Binding for personal_interests_item, one personal interest cell. It has no variables.
 */
public abstract class PersonalInterestsItemBinding extends ViewDataBinding {

  /**
   * This field is the layout's root view itself, not a child.
   */
  @NonNull
  public final fi.hs.android.personal.interest.PersonalInterestsItemView personalInterestsItemView;

  /**
   * The subclass passes the mapped root and a local field count of 0.
   */
  protected PersonalInterestsItemBinding(Object _bindingComponent, View _root, int _localFieldCount, fi.hs.android.personal.interest.PersonalInterestsItemView personalInterestsItemView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.personalInterestsItemView = personalInterestsItemView;
  }

  @NonNull
  public static PersonalInterestsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false, null);
  }

  @NonNull
  public static PersonalInterestsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static PersonalInterestsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    return ViewDataBinding.<PersonalInterestsItemBinding>inflateInternal(inflater, R.layout.personal_interests_item, root, attachToRoot, component);
  }
}
