/*
 * Wraps a layout whose root is a SegmentedGroup and exposes only that root, with no named child
 * fields. inflate builds the view from the layout resource and passes it to bind, which
 * null-checks and casts it. Callers reach any segments through getRoot.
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

public final class BooklibraryuiSegmentedControlBookTypeBinding implements ViewBinding {
  @NonNull
  private final SegmentedGroup rootView;

  /**
   * Only the root is stored, so this binding does no child lookup and cannot fail on missing IDs.
   */
  private BooklibraryuiSegmentedControlBookTypeBinding(@NonNull SegmentedGroup rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SegmentedGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBookTypeBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBookTypeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the binding always wraps the SegmentedGroup itself.
    View root = inflater.inflate(R.layout.booklibraryui_segmented_control_book_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBookTypeBinding bind(@NonNull View rootView) {
    // A null root is rejected with the message "rootView" before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another view type throws ClassCastException.
    return new BooklibraryuiSegmentedControlBookTypeBinding((SegmentedGroup) rootView);
  }
}
