/*
 * Gives typed access to the views of the search-fragment layout. The root is a LinearLayout
 * holding a SearchView and three included layouts: a book list, a custom action bar and a
 * book-type segmented control. Each included layout is exposed as its own binding object. inflate
 * builds the tree from the layout resource and passes the root to bind. bind finds each required
 * child by ID, wraps the included ones through their own bind methods, and builds the instance
 * only when all four are present.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiFragmentSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BooklibraryuiBookListViewBinding booklibraryBookListView;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final BooklibraryuiSegmentedControlBookTypeBinding fragmentSearchBookType;

  @NonNull
  public final SearchView fragmentSearchSearchView;

  private BooklibraryuiFragmentSearchBinding(@NonNull LinearLayout rootView,
      @NonNull BooklibraryuiBookListViewBinding booklibraryBookListView,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull BooklibraryuiSegmentedControlBookTypeBinding fragmentSearchBookType,
      @NonNull SearchView fragmentSearchSearchView) {
    this.rootView = rootView;
    this.booklibraryBookListView = booklibraryBookListView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.fragmentSearchBookType = fragmentSearchBookType;
    this.fragmentSearchSearchView = fragmentSearchSearchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiFragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, even when a parent is given, so the parent only supplies layout
    // params. Attaching separately through addView means the returned binding wraps the layout's
    // root rather than the parent.
    View root = inflater.inflate(R.layout.booklibraryui_fragment_search, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then parent must be non-null or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiFragmentSearchBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Every break leaves this block and skips the return, so control reaches the error path with
    // id still set to the lookup that failed. For example, if the action bar is absent, id holds
    // R.id.booklibrary_custom_action_bar on exit.
    missingId: {
      id = R.id.booklibrary_book_list_view;
      View booklibraryBookListView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryBookListView == null) {
        break missingId;
      }
      // The included layout is bound at once, so a child missing inside the book list throws from
      // that nested bind before the later IDs here are checked.
      BooklibraryuiBookListViewBinding binding_booklibraryBookListView = BooklibraryuiBookListViewBinding.bind(booklibraryBookListView);

      id = R.id.booklibrary_custom_action_bar;
      View booklibraryCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryCustomActionBar == null) {
        break missingId;
      }
      BooklibraryuiCustomActionBarBinding binding_booklibraryCustomActionBar = BooklibraryuiCustomActionBarBinding.bind(booklibraryCustomActionBar);

      id = R.id.fragmentSearchBookType;
      View fragmentSearchBookType = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSearchBookType == null) {
        break missingId;
      }
      BooklibraryuiSegmentedControlBookTypeBinding binding_fragmentSearchBookType = BooklibraryuiSegmentedControlBookTypeBinding.bind(fragmentSearchBookType);

      id = R.id.fragmentSearchSearchView;
      // findChildViewById is generic, so the SearchView type is taken from this assignment. A view
      // of another type under this ID fails with ClassCastException rather than the missing-view
      // error.
      SearchView fragmentSearchSearchView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSearchSearchView == null) {
        break missingId;
      }

      // The cast is unchecked, so a root that is not a LinearLayout throws ClassCastException
      // here, after all children were found.
      return new BooklibraryuiFragmentSearchBinding((LinearLayout) rootView,
          binding_booklibraryBookListView, binding_booklibraryCustomActionBar,
          binding_fragmentSearchBookType, fragmentSearchSearchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
