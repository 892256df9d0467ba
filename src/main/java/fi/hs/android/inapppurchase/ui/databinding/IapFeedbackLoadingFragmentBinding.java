/*
 * Declares the binding for the in-app purchase feedback loading layout. Both static inflate
 * methods end in ViewDataBinding.inflateInternal with R.layout.iap_feedback_loading_fragment. The
 * shorter one only fills in a binding component before delegating.
 */
package fi.hs.android.inapppurchase.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.inapppurchase.ui.R;

public abstract class IapFeedbackLoadingFragmentBinding extends ViewDataBinding {
  public IapFeedbackLoadingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView mainText, ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Supplies DataBindingUtil's current default component and forwards to the four-argument
   * inflate, so both entry points build the binding the same way.
   */
  @NonNull
  public static IapFeedbackLoadingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the inflated layout is added to root, and with false it is returned
   * unattached.
   */
  @NonNull
  @Deprecated
  public static IapFeedbackLoadingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<IapFeedbackLoadingFragmentBinding>inflateInternal(inflater, R.layout.iap_feedback_loading_fragment, root, attachToRoot, component);
  }
}
