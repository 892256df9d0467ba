/*
 * Gives typed access to a mini player layout: a LinearLayout root holding two ImageViews (close
 * and play/pause), a ProgressBar, and two TextViews (remaining and title). inflate creates the
 * tree from the layout resource and hands the root to bind. bind checks the five children in a
 * fixed order and builds the instance only when all are found. The fields are public and final, so
 * callers reach the widgets directly after binding to set listeners, text or progress.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

public final class BooklibraryuiMiniplayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView booklibraryuiMiniplayerClose;

  @NonNull
  public final ImageView booklibraryuiMiniplayerPlayPause;

  @NonNull
  public final ProgressBar booklibraryuiMiniplayerProgressBar;

  @NonNull
  public final TextView booklibraryuiMiniplayerRemaining;

  @NonNull
  public final TextView booklibraryuiMiniplayerTitle;

  private BooklibraryuiMiniplayerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView booklibraryuiMiniplayerClose,
      @NonNull ImageView booklibraryuiMiniplayerPlayPause,
      @NonNull ProgressBar booklibraryuiMiniplayerProgressBar,
      @NonNull TextView booklibraryuiMiniplayerRemaining,
      @NonNull TextView booklibraryuiMiniplayerTitle) {
    this.rootView = rootView;
    this.booklibraryuiMiniplayerClose = booklibraryuiMiniplayerClose;
    this.booklibraryuiMiniplayerPlayPause = booklibraryuiMiniplayerPlayPause;
    this.booklibraryuiMiniplayerProgressBar = booklibraryuiMiniplayerProgressBar;
    this.booklibraryuiMiniplayerRemaining = booklibraryuiMiniplayerRemaining;
    this.booklibraryuiMiniplayerTitle = booklibraryuiMiniplayerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooklibraryuiMiniplayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooklibraryuiMiniplayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned binding always wraps the LinearLayout root.
    // Attaching, when requested, happens on the next lines.
    View root = inflater.inflate(R.layout.booklibraryui_miniplayer, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooklibraryuiMiniplayerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The check order decides which ID is reported when several are missing. If both the progress
    // bar and the title are absent, the progress bar's ID is reported because it is checked first.
    missingId: {
      id = R.id.booklibraryui_miniplayer_close;
      ImageView booklibraryuiMiniplayerClose = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayerClose == null) {
        break missingId;
      }

      id = R.id.booklibraryui_miniplayer_play_pause;
      ImageView booklibraryuiMiniplayerPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayerPlayPause == null) {
        break missingId;
      }

      id = R.id.booklibraryui_miniplayer_progress_bar;
      // The generic lookup takes the ProgressBar type from this assignment. A view of another type
      // with this ID throws ClassCastException instead of the missing-view error.
      ProgressBar booklibraryuiMiniplayerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayerProgressBar == null) {
        break missingId;
      }

      id = R.id.booklibraryui_miniplayer_remaining;
      TextView booklibraryuiMiniplayerRemaining = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayerRemaining == null) {
        break missingId;
      }

      id = R.id.booklibraryui_miniplayer_title;
      TextView booklibraryuiMiniplayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (booklibraryuiMiniplayerTitle == null) {
        break missingId;
      }

      // Casting the root is unchecked, so a root other than LinearLayout throws ClassCastException
      // even when all five children were found.
      return new BooklibraryuiMiniplayerBinding((LinearLayout) rootView,
          booklibraryuiMiniplayerClose, booklibraryuiMiniplayerPlayPause,
          booklibraryuiMiniplayerProgressBar, booklibraryuiMiniplayerRemaining,
          booklibraryuiMiniplayerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
