/*
 * Gathers the views of a book details screen whose root is a FrameLayout. These are two review
 * buttons, description and review text, several LinearLayout containers, a scroll view, and two
 * included sections that are wrapped in their own bindings. Either inflate method produces an
 * unattached root and passes it to bind, which looks up every view in a fixed order and builds the
 * binding only when all of them are found. A lookup that finds nothing stops the search and throws
 * a NullPointerException carrying that view's resource name, so no binding is returned with a null
 * field.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiFragmentBookDetailsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button bookDetailDescriptionReviewButton;

  @NonNull
  public final Button bookDetailReviewReviewButton;

  @NonNull
  public final TextView bookDetailsDescription;

  @NonNull
  public final LinearLayout bookDetailsDetailContainer;

  @NonNull
  public final LinearLayout bookDetailsRelatedContainer;

  @NonNull
  public final TextView bookDetailsReview;

  @NonNull
  public final LinearLayout bookDetailsReviewContainer;

  @NonNull
  public final LinearLayout bookDetailsSongsContainer;

  /**
   * Binding for the included action bar section, built by passing the view found under its id to
   * BooklibraryuiCustomActionBarBinding.bind.
   */
  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final LinearLayout booklibraryuiBookDetailOfflineContainer;

  /**
   * Binding for the included cover header, built the same way from the view found under its id.
   */
  @NonNull
  public final BooklibraryuiDetailCoverHeaderBinding booklibraryuiDetailCoverHeaderContainer;

  @NonNull
  public final ScrollView booklibraryuiDetailScrollView;

  /**
   * Private so that instances come only from bind, after every argument has been found.
   */
  private BooklibraryuiFragmentBookDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull Button bookDetailDescriptionReviewButton,
      @NonNull Button bookDetailReviewReviewButton, @NonNull TextView bookDetailsDescription,
      @NonNull LinearLayout bookDetailsDetailContainer,
      @NonNull LinearLayout bookDetailsRelatedContainer, @NonNull TextView bookDetailsReview,
      @NonNull LinearLayout bookDetailsReviewContainer,
      @NonNull LinearLayout bookDetailsSongsContainer,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull LinearLayout booklibraryuiBookDetailOfflineContainer,
      @NonNull BooklibraryuiDetailCoverHeaderBinding booklibraryuiDetailCoverHeaderContainer,
      @NonNull ScrollView booklibraryuiDetailScrollView) {
    this.rootView = rootView;
    this.bookDetailDescriptionReviewButton = bookDetailDescriptionReviewButton;
    this.bookDetailReviewReviewButton = bookDetailReviewReviewButton;
    this.bookDetailsDescription = bookDetailsDescription;
    this.bookDetailsDetailContainer = bookDetailsDetailContainer;
    this.bookDetailsRelatedContainer = bookDetailsRelatedContainer;
    this.bookDetailsReview = bookDetailsReview;
    this.bookDetailsReviewContainer = bookDetailsReviewContainer;
    this.bookDetailsSongsContainer = bookDetailsSongsContainer;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiBookDetailOfflineContainer = booklibraryuiBookDetailOfflineContainer;
    this.booklibraryuiDetailCoverHeaderContainer = booklibraryuiDetailCoverHeaderContainer;
    this.booklibraryuiDetailScrollView = booklibraryuiDetailScrollView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiFragmentBookDetailsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the view is inflated without layout parameters from a parent and is
    // never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFragmentBookDetailsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view. When attachToParent is true the
    // view is added with addView below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.booklibraryui_fragment_book_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiFragmentBookDetailsBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a break leaves this block, id names the view
    // that was not found. For example, a missing review TextView leaves id at
    // R.id.bookDetailsReview, and the message reports that resource's name.
    missingId: {
      id = R.id.bookDetailDescriptionReviewButton;
      Button bookDetailDescriptionReviewButton = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailDescriptionReviewButton == null) {
        break missingId;
      }

      id = R.id.bookDetailReviewReviewButton;
      Button bookDetailReviewReviewButton = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailReviewReviewButton == null) {
        break missingId;
      }

      id = R.id.bookDetailsDescription;
      TextView bookDetailsDescription = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsDescription == null) {
        break missingId;
      }

      id = R.id.bookDetailsDetailContainer;
      LinearLayout bookDetailsDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsDetailContainer == null) {
        break missingId;
      }

      id = R.id.bookDetailsRelatedContainer;
      LinearLayout bookDetailsRelatedContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsRelatedContainer == null) {
        break missingId;
      }

      id = R.id.bookDetailsReview;
      TextView bookDetailsReview = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsReview == null) {
        break missingId;
      }

      id = R.id.bookDetailsReviewContainer;
      LinearLayout bookDetailsReviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsReviewContainer == null) {
        break missingId;
      }

      id = R.id.bookDetailsSongsContainer;
      LinearLayout bookDetailsSongsContainer = ViewBindings.findChildViewById(rootView, id);
      if (bookDetailsSongsContainer == null) {
        break missingId;
      }

      id = R.id.booklibrary_custom_action_bar;
      // Included sections are first found as plain Views because their type is whatever the
      // included layout's root is. The nested bind then turns each one into its own binding.
      View booklibraryCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryCustomActionBar == null) {
        break missingId;
      }
      // The nested bind runs here, before the remaining lookups, so whatever it checks is checked
      // before the later views are looked up.
      BooklibraryuiCustomActionBarBinding booklibraryCustomActionBarBinding = BooklibraryuiCustomActionBarBinding.bind(booklibraryCustomActionBar);

      id = R.id.booklibraryuiBookDetailOfflineContainer;
      LinearLayout booklibraryuiBookDetailOfflineContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiBookDetailOfflineContainer == null) {
        break missingId;
      }

      id = R.id.booklibraryuiDetailCoverHeaderContainer;
      View booklibraryuiDetailCoverHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailCoverHeaderContainer == null) {
        break missingId;
      }
      BooklibraryuiDetailCoverHeaderBinding booklibraryuiDetailCoverHeaderContainerBinding = BooklibraryuiDetailCoverHeaderBinding.bind(booklibraryuiDetailCoverHeaderContainer);

      id = R.id.booklibraryui_detail_scroll_view;
      ScrollView booklibraryuiDetailScrollView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiDetailScrollView == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds. A root that is not a FrameLayout throws
      // ClassCastException at this point.
      return new BooklibraryuiFragmentBookDetailsBinding((FrameLayout) rootView,
          bookDetailDescriptionReviewButton, bookDetailReviewReviewButton,
          bookDetailsDescription, bookDetailsDetailContainer, bookDetailsRelatedContainer,
          bookDetailsReview, bookDetailsReviewContainer, bookDetailsSongsContainer,
          booklibraryCustomActionBarBinding, booklibraryuiBookDetailOfflineContainer,
          booklibraryuiDetailCoverHeaderContainerBinding, booklibraryuiDetailScrollView);
    }
    // getResourceName turns the numeric id back into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
