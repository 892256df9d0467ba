/*
 * Wraps a layout whose root is a LinearLayout and exposes only that root. inflate builds it from
 * the layout resource and bind null-checks and casts it, with no child lookups.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

public final class EmptySheetLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private EmptySheetLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptySheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout without a parent, so it is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptySheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the binding holds the LinearLayout and not the parent.
    View root = inflater.inflate(R.layout.empty_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptySheetLayoutBinding bind(@NonNull View rootView) {
    // A null root is rejected with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException.
    return new EmptySheetLayoutBinding((LinearLayout) rootView);
  }
}
