/*
 * Gives typed access to the edition_activity layout: the toolbar, the control panel, the section
 * tabs, the view pager, and the bindings of two included layouts for the toolbar title and the
 * back button. A subclass finds these and passes them to the protected constructor. inflate
 * creates the binding through the data binding library with the given component.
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
 * Binding for edition_activity.
 */
public abstract class EditionActivityBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.LinearLayout controlPanel;

  @NonNull
  public final fi.hs.android.edition.SectionTabLayout tabs;

  @NonNull
  public final androidx.viewpager.widget.ViewPager pager;

  /**
   * Holds the binding of an included layout, not a view, so its own views are reached through it.
   */
  @NonNull
  public final EditionToolbarTitleBinding toolbarTitle;

  @NonNull
  public final EditionBackButtonBinding backButton;

  protected EditionActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.Toolbar toolbar, android.widget.LinearLayout controlPanel, fi.hs.android.edition.SectionTabLayout tabs, androidx.viewpager.widget.ViewPager pager, EditionToolbarTitleBinding toolbarTitle, EditionBackButtonBinding backButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.controlPanel = controlPanel;
    this.tabs = tabs;
    this.pager = pager;
    this.toolbarTitle = toolbarTitle;
    this.backButton = backButton;
  }

  @NonNull
  public static EditionActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated layout is added to root. root may be null when
    // attachToRoot is false.
    return ViewDataBinding.<EditionActivityBinding>inflateInternal(inflater, R.layout.edition_activity, root, attachToRoot, component);
  }
}
