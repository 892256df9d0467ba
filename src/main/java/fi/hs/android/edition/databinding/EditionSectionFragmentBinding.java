/*
 * Exposes the three views of edition_section_fragment that callers use directly: the section
 * FrameLayout, the sectionNews RecyclerView and the text TextView. inflate builds that layout with
 * the given component, and the subclass passes the found views, in that order, into the protected
 * constructor, which keeps them in final fields.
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
 * Binding for edition_section_fragment.
 */
public abstract class EditionSectionFragmentBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.FrameLayout section;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView sectionNews;

  @NonNull
  public final android.widget.TextView text;

  /**
   * The parameter order must match the order in which the subclass casts its binding slots 1 to 3.
   */
  protected EditionSectionFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout section, androidx.recyclerview.widget.RecyclerView sectionNews, android.widget.TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.section = section;
    this.sectionNews = sectionNews;
    this.text = text;
  }

  @NonNull
  public static EditionSectionFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EditionSectionFragmentBinding>inflateInternal(inflater, R.layout.edition_section_fragment, root, attachToRoot, component);
  }
}
