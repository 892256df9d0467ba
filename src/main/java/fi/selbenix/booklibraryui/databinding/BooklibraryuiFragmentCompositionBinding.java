/*
 * Binds a LinearLayout-rooted screen that holds an included action bar and a RecyclerView. inflate
 * creates the root unattached and hands it to bind. bind first finds the action bar and wraps it
 * in its own binding, then finds the RecyclerView, throwing a NullPointerException with the
 * missing view's resource name if either lookup fails.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiFragmentCompositionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final RecyclerView booklibraryuiCompositionView;

  private BooklibraryuiFragmentCompositionBinding(@NonNull LinearLayout rootView,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull RecyclerView booklibraryuiCompositionView) {
    this.rootView = rootView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiCompositionView = booklibraryuiCompositionView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiFragmentCompositionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFragmentCompositionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attaching fixed to false. The attachToParent flag only decides
    // whether addView runs afterwards, and it needs a non-null parent when true.
    View root = inflater.inflate(R.layout.booklibraryui_fragment_composition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiFragmentCompositionBinding bind(@NonNull View rootView) {
    int id;
    // If the action bar lookup fails, id still equals R.id.booklibrary_custom_action_bar when the
    // block is left, so the message names that view and the RecyclerView is never looked up.
    missingId: {
      id = R.id.booklibrary_custom_action_bar;
      View booklibraryCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryCustomActionBar == null) {
        break missingId;
      }
      BooklibraryuiCustomActionBarBinding booklibraryCustomActionBarBinding = BooklibraryuiCustomActionBarBinding.bind(booklibraryCustomActionBar);

      id = R.id.booklibraryuiCompositionView;
      RecyclerView booklibraryuiCompositionView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiCompositionView == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after both views are found.
      return new BooklibraryuiFragmentCompositionBinding((LinearLayout) rootView,
          booklibraryCustomActionBarBinding, booklibraryuiCompositionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
