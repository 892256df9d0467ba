/*
 * Binds two RadioButtons inflated directly into a container the caller supplies, so rootView is
 * that container rather than a view this layout owns. inflate requires the parent, adds the
 * buttons to it and binds against it. bind finds both buttons by ID and throws
 * NullPointerException naming the first absent one.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiSegmentedControlBookTypeSegmentsBinding implements ViewBinding {
  /**
   * Holds whichever view was searched, typed as View since it may be any container.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RadioButton segmentedControlButtonAllBooks;

  @NonNull
  public final RadioButton segmentedControlButtonAllBooksFiltered;

  private BooklibraryuiSegmentedControlBookTypeSegmentsBinding(@NonNull View rootView,
      @NonNull RadioButton segmentedControlButtonAllBooks,
      @NonNull RadioButton segmentedControlButtonAllBooksFiltered) {
    this.rootView = rootView;
    this.segmentedControlButtonAllBooks = segmentedControlButtonAllBooks;
    this.segmentedControlButtonAllBooksFiltered = segmentedControlButtonAllBooksFiltered;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBookTypeSegmentsBinding inflate(
      @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Without a parent the buttons would have nowhere to go, so null is rejected first.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument form adds the inflated content to parent. Its return value is unused
    // because bind works from parent.
    inflater.inflate(R.layout.booklibraryui_segmented_control_book_type_segments, parent);
    return bind(parent);
  }

  @NonNull
  public static BooklibraryuiSegmentedControlBookTypeSegmentsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Only two lookups exist. If the first succeeds and segmentedControlButtonAllBooksFiltered is
    // missing, id holds that second ID when the block exits.
    missingId: {
      id = R.id.segmentedControlButtonAllBooks;
      RadioButton segmentedControlButtonAllBooks = ViewBindings.findChildViewById(rootView, id);
      if (segmentedControlButtonAllBooks == null) {
        break missingId;
      }

      id = R.id.segmentedControlButtonAllBooksFiltered;
      RadioButton segmentedControlButtonAllBooksFiltered = ViewBindings.findChildViewById(rootView, id);
      if (segmentedControlButtonAllBooksFiltered == null) {
        break missingId;
      }

      // The root is passed through uncast because the field type is plain View.
      return new BooklibraryuiSegmentedControlBookTypeSegmentsBinding(rootView,
          segmentedControlButtonAllBooks, segmentedControlButtonAllBooksFiltered);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
