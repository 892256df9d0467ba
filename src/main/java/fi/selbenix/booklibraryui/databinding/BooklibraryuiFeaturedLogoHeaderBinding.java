/*
 * Wraps a layout whose root is a FrameLayout with no child views to look up, so bind only checks
 * the root for null and casts it.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

import java.util.Objects;

public final class BooklibraryuiFeaturedLogoHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private BooklibraryuiFeaturedLogoHeaderBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiFeaturedLogoHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFeaturedLogoHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached so the parent only supplies layout parameters. When
    // attaching is asked for, addView does it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.booklibraryui_featured_logo_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiFeaturedLogoHeaderBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");
    // A root view that is not a FrameLayout makes this cast throw ClassCastException.
    return new BooklibraryuiFeaturedLogoHeaderBinding((FrameLayout) rootView);
  }
}
