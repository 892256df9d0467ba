/*
 * Binds a layout that is a single ImageButton. That button serves as both the root and the one
 * public field, so no child lookup is needed. inflate creates it from the layout resource and bind
 * only null-checks and casts it.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiSearchButtonBinding implements ViewBinding {
  @NonNull
  private final ImageButton rootView;

  @NonNull
  public final ImageButton booklibraryuiSearchButton;

  private BooklibraryuiSearchButtonBinding(@NonNull ImageButton rootView,
      @NonNull ImageButton booklibraryuiSearchButton) {
    this.rootView = rootView;
    this.booklibraryuiSearchButton = booklibraryuiSearchButton;
  }

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiSearchButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached button with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiSearchButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so getRoot returns the ImageButton and not the parent. Attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.booklibraryui_search_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiSearchButtonBinding bind(@NonNull View rootView) {
    // The null check runs at run time because the @NonNull annotation does not stop a null
    // argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an ImageButton throws ClassCastException here. The field and the root are
    // the same object.
    ImageButton booklibraryuiSearchButton = (ImageButton) rootView;

    return new BooklibraryuiSearchButtonBinding((ImageButton) rootView, booklibraryuiSearchButton);
  }
}
