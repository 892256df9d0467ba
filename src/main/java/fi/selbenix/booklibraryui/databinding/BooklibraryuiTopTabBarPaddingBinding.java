/*
 * Wraps a layout consisting of a single Space view. getRoot is the only access point, and bind
 * simply checks the view for null and casts it.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiTopTabBarPaddingBinding implements ViewBinding {
  @NonNull
  private final Space rootView;

  private BooklibraryuiTopTabBarPaddingBinding(@NonNull Space rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Space getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiTopTabBarPaddingBinding inflate(@NonNull LayoutInflater inflater) {
    // The Space is created detached, with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiTopTabBarPaddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by inflation itself, so the binding wraps the Space rather than the parent.
    View root = inflater.inflate(R.layout.booklibraryui_top_tab_bar_padding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiTopTabBarPaddingBinding bind(@NonNull View rootView) {
    // Throws with the message "rootView" for a null argument, before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another view type throws ClassCastException.
    return new BooklibraryuiTopTabBarPaddingBinding((Space) rootView);
  }
}
