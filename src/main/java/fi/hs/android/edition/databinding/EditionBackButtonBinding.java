/*
 * Exposes the single back-button ImageView of the edition_back_button layout. inflate builds the
 * tree from that layout with the given component, and the subclass passes the found view into the
 * protected constructor, which keeps it in a final field.
 */
package fi.hs.android.edition.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import fi.hs.android.edition.R;

/**
 * Binding for edition_back_button.
 */
public abstract class EditionBackButtonBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView backButton;

  /**
   * The subclass shown passes 0 for _localFieldCount, since nothing observable is tracked.
   */
  protected EditionBackButtonBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView backButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
  }

  @NonNull
  public static EditionBackButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EditionBackButtonBinding>inflateInternal(inflater, R.layout.edition_back_button, root, attachToRoot, component);
  }
}
