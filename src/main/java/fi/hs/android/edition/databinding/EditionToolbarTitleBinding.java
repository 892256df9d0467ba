/*
 * Exposes the title TextView of the edition_toolbar_title layout. inflate builds that layout with
 * the given component, and the subclass passes the view from its binding slot 1 into the protected
 * constructor, which keeps it in a final field.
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
 * Binding for edition_toolbar_title.
 */
public abstract class EditionToolbarTitleBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView title;

  /**
   * The subclass shown passes 0 for _localFieldCount, as no observable is tracked.
   */
  protected EditionToolbarTitleBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }

  @NonNull
  public static EditionToolbarTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EditionToolbarTitleBinding>inflateInternal(inflater, R.layout.edition_toolbar_title, root, attachToRoot, component);
  }
}
