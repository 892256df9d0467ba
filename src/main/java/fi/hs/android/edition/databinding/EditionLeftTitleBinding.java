/*
 * Exposes the title TextView of the edition_left_title layout; inflate builds that layout with the
 * given component, and the subclass hands the found view to the protected constructor, which keeps
 * it in a final field.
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
 * Binding for edition_left_title.
 */
public abstract class EditionLeftTitleBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView title;

  /**
   * _localFieldCount goes straight to the base class; the subclass shown passes 0.
   */
  protected EditionLeftTitleBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
  }

  @NonNull
  public static EditionLeftTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EditionLeftTitleBinding>inflateInternal(inflater, R.layout.edition_left_title, root, attachToRoot, component);
  }
}
