/*
 * Wraps a layout whose root is a LinearLayout and exposes only that root, with no child fields.
 * inflate builds it from the layout resource and bind null-checks and casts it, so no missing-ID
 * error can come from this binding.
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

public final class BooklibraryuiSpinnerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private BooklibraryuiSpinnerDialogBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiSpinnerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout detached, with no container to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiSpinnerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, so getRoot returns the LinearLayout even when a parent is given.
    View root = inflater.inflate(R.layout.booklibraryui_spinner_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiSpinnerDialogBinding bind(@NonNull View rootView) {
    // A null root is rejected explicitly, since the annotation alone does not prevent it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root other than LinearLayout throws ClassCastException.
    return new BooklibraryuiSpinnerDialogBinding((LinearLayout) rootView);
  }
}
