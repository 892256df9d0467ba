/*
 * Binds a LinearLayout-rooted library screen. It holds an included book list and an included
 * action bar, each wrapped in its own binding, an edit-mode button container with delete and
 * select-all buttons, and an empty-state container with a button and description. inflate creates
 * the root unattached and passes it to bind, which looks up each view in the order they are passed
 * to the constructor and stops at the first one not found. That stop reports the missing view's
 * resource name in a NullPointerException, so a returned binding has all eight fields set.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiFragmentLibraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Binding for the included book list, built by passing the view found under
   * R.id.booklibrary_book_list_view to BooklibraryuiBookListViewBinding.bind.
   */
  @NonNull
  public final BooklibraryuiBookListViewBinding booklibraryBookListView;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  /**
   * Typed as ConstraintLayout, so the view under this id must be one. The generic result of
   * findChildViewById is cast at the assignment in bind.
   */
  @NonNull
  public final ConstraintLayout booklibraryuiEditModeButtonContainer;

  @NonNull
  public final Button booklibraryuiEditModeDeleteButton;

  @NonNull
  public final Button booklibraryuiEditModeSelectAllButton;

  @NonNull
  public final Button booklibraryuiLibraryEmptyButton;

  @NonNull
  public final LinearLayout booklibraryuiLibraryEmptyContainer;

  @NonNull
  public final TextView booklibraryuiLibraryEmptyDescription;

  private BooklibraryuiFragmentLibraryBinding(@NonNull LinearLayout rootView,
      @NonNull BooklibraryuiBookListViewBinding booklibraryBookListView,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull ConstraintLayout booklibraryuiEditModeButtonContainer,
      @NonNull Button booklibraryuiEditModeDeleteButton,
      @NonNull Button booklibraryuiEditModeSelectAllButton,
      @NonNull Button booklibraryuiLibraryEmptyButton,
      @NonNull LinearLayout booklibraryuiLibraryEmptyContainer,
      @NonNull TextView booklibraryuiLibraryEmptyDescription) {
    this.rootView = rootView;
    this.booklibraryBookListView = booklibraryBookListView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiEditModeButtonContainer = booklibraryuiEditModeButtonContainer;
    this.booklibraryuiEditModeDeleteButton = booklibraryuiEditModeDeleteButton;
    this.booklibraryuiEditModeSelectAllButton = booklibraryuiEditModeSelectAllButton;
    this.booklibraryuiLibraryEmptyButton = booklibraryuiLibraryEmptyButton;
    this.booklibraryuiLibraryEmptyContainer = booklibraryuiLibraryEmptyContainer;
    this.booklibraryuiLibraryEmptyDescription = booklibraryuiLibraryEmptyDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiFragmentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so the view is neither given parent layout parameters nor
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached. Attaching happens only through addView, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.booklibraryui_fragment_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiFragmentLibraryBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so a break leaves id naming the view that was missing. If both
    // edit-mode buttons were absent, only the delete button's id would be reported, because it is
    // checked first.
    missingId: {
      id = R.id.booklibrary_book_list_view;
      // Included layouts are found as plain View, since their root type comes from the included
      // layout, and are then wrapped by that layout's bind.
      View booklibraryBookListView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryBookListView == null) {
        break missingId;
      }
      BooklibraryuiBookListViewBinding booklibraryBookListViewBinding = BooklibraryuiBookListViewBinding.bind(booklibraryBookListView);

      id = R.id.booklibrary_custom_action_bar;
      View booklibraryCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryCustomActionBar == null) {
        break missingId;
      }
      BooklibraryuiCustomActionBarBinding booklibraryCustomActionBarBinding = BooklibraryuiCustomActionBarBinding.bind(booklibraryCustomActionBar);

      id = R.id.booklibraryui_edit_mode_button_container;
      ConstraintLayout booklibraryuiEditModeButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiEditModeButtonContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryui_edit_mode_delete_button;
      Button booklibraryuiEditModeDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiEditModeDeleteButton == null) {
        break missingId;
      }

      id = R.id.booklibraryui_edit_mode_select_all_button;
      Button booklibraryuiEditModeSelectAllButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiEditModeSelectAllButton == null) {
        break missingId;
      }

      // The empty-state views are checked last, so they are reached only after both included
      // sections and all edit-mode views were found.
      id = R.id.booklibraryuiLibraryEmptyButton;
      Button booklibraryuiLibraryEmptyButton = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLibraryEmptyButton == null) {
        break missingId;
      }

      id = R.id.booklibraryuiLibraryEmptyContainer;
      LinearLayout booklibraryuiLibraryEmptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLibraryEmptyContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiLibraryEmptyDescription;
      TextView booklibraryuiLibraryEmptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiLibraryEmptyDescription == null) {
        break missingId;
      }

      // This line is reached only when all eight lookups succeed. The root is cast to LinearLayout
      // here and throws ClassCastException if it is another type.
      return new BooklibraryuiFragmentLibraryBinding((LinearLayout) rootView,
          booklibraryBookListViewBinding, booklibraryCustomActionBarBinding,
          booklibraryuiEditModeButtonContainer, booklibraryuiEditModeDeleteButton,
          booklibraryuiEditModeSelectAllButton, booklibraryuiLibraryEmptyButton,
          booklibraryuiLibraryEmptyContainer, booklibraryuiLibraryEmptyDescription);
    }
    // getResourceName yields the full package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
