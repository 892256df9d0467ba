/*
 * Wraps the more-tags item layout, which has neither variables nor views with ids, so the binding
 * exposes only its root through getRoot. Where arguments are left out, the inflate overloads
 * supply no parent, no attaching and no binding component, and all of them end in inflateInternal
 * with this layout's id.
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
 * Binding for personal_more_tags_item, the "more tags" item at the end of the tags stripe. It has no variables.
 */
public abstract class PersonalMoreTagsItemBinding extends ViewDataBinding {

  /**
   * There are no view fields to set; only the base class arguments are passed on.
   */
  protected PersonalMoreTagsItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PersonalMoreTagsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached item, which the caller adds to a parent.
    return inflate(inflater, null, false, null);
  }

  @NonNull
  public static PersonalMoreTagsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static PersonalMoreTagsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    return ViewDataBinding.<PersonalMoreTagsItemBinding>inflateInternal(inflater, R.layout.personal_more_tags_item, root, attachToRoot, component);
  }
}
