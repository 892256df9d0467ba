/*
 * Maps this module's two layouts, checked_image_view and follow_button, to their binding classes.
 * A layout id is first turned into a local index through INTERNAL_LAYOUT_ID_LOOKUP, and then the
 * root view's tag picks the binding. getLayoutId goes the other way, from a tag to a layout id.
 * convertBrIdToString names the variable ids of BR, and collectDependencies lists three further
 * mappers to ask about layouts outside this module.
 */
package com.fenravo.snap.checkedimageview;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenravo.snap.checkedimageview.databinding.CheckedImageViewBindingImpl;
import com.fenravo.snap.checkedimageview.databinding.FollowButtonBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves layout ids of this module to their binding classes and lists the mappers of dependent
 * modules.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Values start at 1: SparseIntArray.get returns 0 for a missing key, meaning not handled here.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.checked_image_view, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.follow_button, 2);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id gives 0, so the method falls through to null and the caller can try a
    // dependency mapper.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Only the exact tag layout/checked_image_view_0 is accepted. Any other tag on a view
          // passed with this layout id throws instead of building a binding over the wrong views.
          if ("layout/checked_image_view_0".equals(tag)) {
            return new CheckedImageViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for checked_image_view is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/follow_button_0".equals(tag)) {
            return new FollowButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for follow_button is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays answer null before the lookup, since views[0] is read below.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Example: the tag layout/follow_button_0 gives R.layout.follow_button, and a null or unknown
    // tag gives 0.
    switch(tag) {
      case "layout/checked_image_view_0": return R.layout.checked_image_view;
      case "layout/follow_button_0": return R.layout.follow_button;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    switch(id) {
      case BR._all: return "_all";
      case BR.checkSize: return "checkSize";
      case BR.data: return "data";
      case BR.imageSize: return "imageSize";
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.fenravo.android.DataBinderMapperImpl());
    result.add(new com.fenravo.snap.button.DataBinderMapperImpl());
    return result;
  }
}
