/*
 * Holds the title, the show-all link and the issue list of one paper's lane together with the
 * PaperData that fills them. The concrete subclass implements setData, which stores the data and
 * asks for a rebind. That rebind sets the title and the link's listener and visibility, and the
 * list gets nothing from the data in this binding.
 */
package fi.hs.android.issues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.hs.android.issues.PaperData;
import fi.hs.android.issues.R;

/**
 * Binding for papers_lane_layout: a paper's title, its "show all" link and its lane of issues.
 */
public abstract class PapersLaneLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  @NonNull
  public final TextView showAll;

  /**
   * No bind pass touches this list, so anything it shows must be set up through this field.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  protected PaperData mData;

  protected PapersLaneLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView title, TextView showAll, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.showAll = showAll;
    this.recyclerView = recyclerView;
  }

  public abstract void setData(@Nullable PaperData data);

  @Nullable
  public PaperData getData() {
    return mData;
  }

  @NonNull
  public static PapersLaneLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    return ViewDataBinding.<PapersLaneLayoutBinding>inflateInternal(inflater, R.layout.papers_lane_layout, root, attachToRoot, component);
  }
}
