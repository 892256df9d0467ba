/*
 * Binds three RadioButtons that are inflated straight into a container the caller supplies, so
 * this layout has no root of its own. rootView is whatever view was searched: the parent given to
 * inflate, or the view passed to bind. inflate adds the buttons to the parent and then binds
 * against that parent. bind finds all three by ID and builds the instance only if each is present;
 * otherwise it throws NullPointerException naming the first absent one.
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

public final class BooklibraryuiLibrarySegmentedControlSegmentsBinding implements ViewBinding {
  /**
   * Typed as plain View because it is the container that was searched, not a view this layout
   * created.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RadioButton segmentedControlButtonAllBooks;

  @NonNull
  public final RadioButton segmentedControlButtonAllBooksFiltered;

  @NonNull
  public final RadioButton segmentedControlButtonDownloaded;

  private BooklibraryuiLibrarySegmentedControlSegmentsBinding(@NonNull View rootView,
      @NonNull RadioButton segmentedControlButtonAllBooks,
      @NonNull RadioButton segmentedControlButtonAllBooksFiltered,
      @NonNull RadioButton segmentedControlButtonDownloaded) {
    this.rootView = rootView;
    this.segmentedControlButtonAllBooks = segmentedControlButtonAllBooks;
    this.segmentedControlButtonAllBooksFiltered = segmentedControlButtonAllBooksFiltered;
    this.segmentedControlButtonDownloaded = segmentedControlButtonDownloaded;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiLibrarySegmentedControlSegmentsBinding inflate(
      @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The buttons need a container to be added to, so a null parent is rejected before inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent. Its return value is
    // ignored because the binding is built from parent itself.
    inflater.inflate(R.layout.booklibraryui_library_segmented_control_segments, parent);
    // Lookups run under the whole parent, so if the parent already holds views with these IDs,
    // such as from an earlier inflate into it, the first match found is what gets bound.
    return bind(parent);
  }

  @NonNull
  public static BooklibraryuiLibrarySegmentedControlSegmentsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // A break leaves the block with id set to the failed lookup. If the first two buttons are
    // found but segmentedControlButtonDownloaded is not, id holds that ID when the error message
    // is built.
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

      id = R.id.segmentedControlButtonDownloaded;
      RadioButton segmentedControlButtonDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (segmentedControlButtonDownloaded == null) {
        break missingId;
      }

      // No cast is needed because the stored root is a plain View.
      return new BooklibraryuiLibrarySegmentedControlSegmentsBinding(rootView,
          segmentedControlButtonAllBooks, segmentedControlButtonAllBooksFiltered,
          segmentedControlButtonDownloaded);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
