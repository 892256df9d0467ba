/*
 * Holds the three views of the edition_article_activity_content layout that callers reach
 * directly: the pager, the section header row and the header's text view. inflate builds the view
 * tree from that layout and returns a binding whose fields a subclass fills once through the
 * protected constructor.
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
 * Binding for edition_article_activity_content.
 */
public abstract class EditionArticleActivityContentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.viewpager.widget.ViewPager pager;

  @NonNull
  public final android.widget.LinearLayout sectionHeaderLayout;

  @NonNull
  public final android.widget.TextView sectionHeader;

  /**
   * _localFieldCount goes straight to the base class; the subclass shown passes 0, as this layout
   * tracks no observable field.
   */
  protected EditionArticleActivityContentBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.viewpager.widget.ViewPager pager, android.widget.LinearLayout sectionHeaderLayout, android.widget.TextView sectionHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pager = pager;
    this.sectionHeaderLayout = sectionHeaderLayout;
    this.sectionHeader = sectionHeader;
  }

  @NonNull
  public static EditionArticleActivityContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EditionArticleActivityContentBinding>inflateInternal(inflater, R.layout.edition_article_activity_content, root, attachToRoot, component);
  }
}
