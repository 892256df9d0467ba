/*
 * Binds a FrameLayout-rooted playlist screen made of an included action bar, wrapped in its own
 * binding, and a RecyclerView. inflate produces an unattached root and passes it to bind. bind
 * looks up the action bar and then the RecyclerView, and throws a NullPointerException naming the
 * first missing one.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiFragmentPlaylistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar;

  @NonNull
  public final RecyclerView booklibraryuiPlaylistRecyclerView;

  private BooklibraryuiFragmentPlaylistBinding(@NonNull FrameLayout rootView,
      @NonNull BooklibraryuiCustomActionBarBinding booklibraryCustomActionBar,
      @NonNull RecyclerView booklibraryuiPlaylistRecyclerView) {
    this.rootView = rootView;
    this.booklibraryCustomActionBar = booklibraryCustomActionBar;
    this.booklibraryuiPlaylistRecyclerView = booklibraryuiPlaylistRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiFragmentPlaylistBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent the view gets no parent layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiFragmentPlaylistBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. addView does it when attachToParent is true,
    // which makes a non-null parent a precondition.
    View root = inflater.inflate(R.layout.booklibraryui_fragment_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiFragmentPlaylistBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.booklibrary_custom_action_bar;
      View booklibraryCustomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryCustomActionBar == null) {
        break missingId;
      }
      // The action bar view is wrapped before the RecyclerView is looked up, so the nested bind
      // runs even when the RecyclerView turns out to be missing.
      BooklibraryuiCustomActionBarBinding booklibraryCustomActionBarBinding = BooklibraryuiCustomActionBarBinding.bind(booklibraryCustomActionBar);

      id = R.id.booklibraryui_playlist_recycler_view;
      RecyclerView booklibraryuiPlaylistRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiPlaylistRecyclerView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only once both views are found.
      return new BooklibraryuiFragmentPlaylistBinding((FrameLayout) rootView,
          booklibraryCustomActionBarBinding, booklibraryuiPlaylistRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
