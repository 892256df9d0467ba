/*
 * Binds a title EditText and an author TextView from a layout that is inflated straight into a
 * caller-supplied parent, so the parent itself serves as the binding's root. inflate adds the
 * layout's views to the parent and then hands the parent to bind, which looks up both views and
 * fails with the missing view's resource name if either is absent.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

import java.util.Objects;

public final class BooklibraryuiDetailTitleAuthorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView bookDetailsAuthor;

  @NonNull
  public final EditText bookDetailsTitle;

  private BooklibraryuiDetailTitleAuthorBinding(@NonNull View rootView,
      @NonNull TextView bookDetailsAuthor, @NonNull EditText bookDetailsTitle) {
    this.rootView = rootView;
    this.bookDetailsAuthor = bookDetailsAuthor;
    this.bookDetailsTitle = bookDetailsTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiDetailTitleAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout's views are placed directly into it, and this class
    // offers no way to inflate without one.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.booklibraryui_detail_title_author, parent);
    // bind receives the parent rather than a separate inflated root, so getRoot later returns that
    // same parent.
    return bind(parent);
  }

  @NonNull
  public static BooklibraryuiDetailTitleAuthorBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block while id still holds the view it was looking
    // for, so the code after the block can name exactly that view.
    missingId: {
      id = R.id.bookDetailsAuthor;
      TextView bookDetailsAuthor = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsAuthor == null) {
        break missingId;
      }

      id = R.id.bookDetailsTitle;
      EditText bookDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsTitle == null) {
        break missingId;
      }

      return new BooklibraryuiDetailTitleAuthorBinding(rootView, bookDetailsAuthor, bookDetailsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
