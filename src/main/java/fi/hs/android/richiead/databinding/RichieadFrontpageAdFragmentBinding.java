/*
 * Declares the two views of the front-page ad layout as fields and inflates that layout into a
 * binding. Both inflate overloads end in ViewDataBinding.inflateInternal with
 * R.layout.richiead_frontpage_ad_fragment, and the shorter one passes the default data binding
 * component.
 */
package fi.hs.android.richiead.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.richiead.R;

/**
 * Binding for richiead_frontpage_ad_fragment: the ad container and the edition's cover date.
 */
public abstract class RichieadFrontpageAdFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout adContainer;

  @NonNull
  public final TextView coverDate;

  /**
   * The view fields are set once here, from the views a subclass passes in.
   */
  public RichieadFrontpageAdFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout adContainer, TextView coverDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainer = adContainer;
    this.coverDate = coverDate;
  }

  @NonNull
  public static RichieadFrontpageAdFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RichieadFrontpageAdFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot follows the usual LayoutInflater rule: when it is true, the inflated views are
    // added to root.
    return ViewDataBinding.<RichieadFrontpageAdFragmentBinding>inflateInternal(inflater, R.layout.richiead_frontpage_ad_fragment, root, attachToRoot, component);
  }
}
