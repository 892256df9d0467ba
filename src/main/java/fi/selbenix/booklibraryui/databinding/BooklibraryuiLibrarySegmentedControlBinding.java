/*
 * Binds a layout whose root is itself a SegmentedGroup, so the root and the single public field
 * refer to the same object. inflate creates the view from the layout resource and passes it to
 * bind, which only null-checks and casts it, with no child lookup.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public final class BooklibraryuiLibrarySegmentedControlBinding implements ViewBinding {
  @NonNull
  private final SegmentedGroup rootView;

  /**
   * The same instance that getRoot returns. It is exposed under its own name so callers can treat
   * it as the segmented control.
   */
  @NonNull
  public final SegmentedGroup fragmentLibraryBookType;

  private BooklibraryuiLibrarySegmentedControlBinding(@NonNull SegmentedGroup rootView,
      @NonNull SegmentedGroup fragmentLibraryBookType) {
    this.rootView = rootView;
    this.fragmentLibraryBookType = fragmentLibraryBookType;
  }

  @Override
  @NonNull
  public SegmentedGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiLibrarySegmentedControlBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiLibrarySegmentedControlBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached afterwards through addView, so the binding wraps the
    // SegmentedGroup itself and not the parent.
    View root = inflater.inflate(R.layout.booklibraryui_library_segmented_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiLibrarySegmentedControlBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null root is rejected explicitly with the message
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException here. Both constructor arguments end
    // up as this one cast object.
    SegmentedGroup fragmentLibraryBookType = (SegmentedGroup) rootView;

    return new BooklibraryuiLibrarySegmentedControlBinding((SegmentedGroup) rootView,
        fragmentLibraryBookType);
  }
}
