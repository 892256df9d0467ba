/*
 * Gives typed access to the three views with ids in the tags stripe layout, so callers can set the
 * title, fill the recycler and handle the bottom part. With no variables, callers change these
 * views directly. The inflate overloads default the parent, attaching and binding component, and
 * all end in inflateInternal with the stripe's layout id.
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
 * Binding for personal_tags_stripe, the personal tags stripe: the title above, the horizontal tag list and the part below. It has no variables.
 */
public abstract class PersonalTagsStripeBinding extends ViewDataBinding {

  @NonNull
  public final android.widget.TextView topPart;

  /**
   * The binding only finds this view; its adapter and layout manager are set by the caller.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView tagsRecycler;

  /**
   * Typed as a plain View, so only View methods apply without a cast.
   */
  @NonNull
  public final android.view.View bottomPart;

  protected PersonalTagsStripeBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView topPart, androidx.recyclerview.widget.RecyclerView tagsRecycler, android.view.View bottomPart) {
    super(_bindingComponent, _root, _localFieldCount);
    this.topPart = topPart;
    this.tagsRecycler = tagsRecycler;
    this.bottomPart = bottomPart;
  }

  @NonNull
  public static PersonalTagsStripeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false, null);
  }

  @NonNull
  public static PersonalTagsStripeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static PersonalTagsStripeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    return ViewDataBinding.<PersonalTagsStripeBinding>inflateInternal(inflater, R.layout.personal_tags_stripe, root, attachToRoot, component);
  }
}
