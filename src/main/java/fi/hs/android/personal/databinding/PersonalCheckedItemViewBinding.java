/*
 * Declares the typed view fields and the data variable of the checked-item layout; the concrete
 * subclass fills the fields from the inflated views and implements setData. Every inflate goes
 * through ViewDataBinding.inflateInternal with the layout id, which returns the concrete binding
 * registered for that layout.
 */
package fi.hs.android.personal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenravo.snap.checkedimageview.CheckedImageViewData;

import fi.hs.android.personal.R;
import fi.hs.android.personal.interest.PersonalItemImageViewWithCheckMark;

/**
 * Binding for personal_checked_item_view, one tag of the personal tags stripe: the tag's image
 * with a check mark and its title below (variable data).
 */
public abstract class PersonalCheckedItemViewBinding extends ViewDataBinding {

  /**
   * Holds the last value passed to setData; getData returns it as is, and it may be null.
   */
  @Bindable
  protected CheckedImageViewData mData;

  @NonNull
  public final PersonalItemImageViewWithCheckMark personalCheckedItemView;

  @NonNull
  public final ImageView checkedImageViewImage;

  @NonNull
  public final ImageView checkedImageViewCheck;

  @NonNull
  public final TextView personalItemLabel;

  /**
   * Stores the four views the subclass found by id. The local field count goes to ViewDataBinding,
   * which sizes its observable registrations with it.
   */
  protected PersonalCheckedItemViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PersonalItemImageViewWithCheckMark personalCheckedItemView, ImageView checkedImageViewImage,
      ImageView checkedImageViewCheck, TextView personalItemLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.personalCheckedItemView = personalCheckedItemView;
    this.checkedImageViewImage = checkedImageViewImage;
    this.checkedImageViewCheck = checkedImageViewCheck;
    this.personalItemLabel = personalItemLabel;
  }

  /**
   * Implemented by the subclass, which also marks the data dirty and schedules a rebind.
   */
  public abstract void setData(@Nullable CheckedImageViewData data);

  @Nullable
  public CheckedImageViewData getData() {
    return mData;
  }

  /**
   * Inflates detached, with no parent and no binding component.
   */
  @NonNull
  public static PersonalCheckedItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false, null);
  }

  @NonNull
  public static PersonalCheckedItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable DataBindingComponent component) {
    return ViewDataBinding.<PersonalCheckedItemViewBinding>inflateInternal(inflater, R.layout.personal_checked_item_view, root, attachToRoot, component);
  }
}
