/*
 * Holds the linear layout of the personal interests container, for callers that add rows to it.
 * The layout declares no variables, so there is no setter. The shorter inflate overloads fill in
 * the missing arguments: no parent, not attached and no binding component.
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
 * Binding for personal_interests_container, the personal interests selection, whose rows are added in code. It has no variables.
 */
public abstract class PersonalInterestsContainerBinding extends ViewDataBinding {

  /**
   * The view with id interestViewContainer, found during inflation; callers put the rows into it.
   */
  @NonNull
  public final android.widget.LinearLayout interestViewContainer;

  protected PersonalInterestsContainerBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout interestViewContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.interestViewContainer = interestViewContainer;
  }

  @NonNull
  public static PersonalInterestsContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false, null);
  }

  @NonNull
  public static PersonalInterestsContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static PersonalInterestsContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    // inflateInternal returns the concrete binding registered for this layout id.
    return ViewDataBinding.<PersonalInterestsContainerBinding>inflateInternal(inflater, R.layout.personal_interests_container, root, attachToRoot, component);
  }
}
