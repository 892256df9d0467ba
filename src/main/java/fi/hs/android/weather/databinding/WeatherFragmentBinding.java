/*
 * Inflates the weather_fragment layout and exposes its views as final fields: a swipe-to-refresh
 * container, a scroll view, the city, date, weekday, temperature and wind texts, the large image
 * and wind image, and the weatherDays linear layout. Both inflate methods end in one
 * ViewDataBinding.inflateInternal call for R.layout.weather_fragment, which returns the concrete
 * subclass of this abstract binding.
 */
package fi.hs.android.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fi.hs.android.weather.R;

public abstract class WeatherFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bigImage;

  @NonNull
  public final TextView city;

  @NonNull
  public final LinearLayout cityLayout;

  @NonNull
  public final LinearLayout colorbg;

  @NonNull
  public final TextView date;

  @NonNull
  public final FrameLayout rootFrameLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView temperature;

  @NonNull
  public final LinearLayout weatherDays;

  /**
   * SwipeRefreshLayout gives the pull-down refresh gesture and spinner for the content inside it.
   */
  @NonNull
  public final SwipeRefreshLayout weatherSwipeRefresh;

  @NonNull
  public final TextView weekday;

  @NonNull
  public final TextView wind;

  @NonNull
  public final ImageView windimage;

  /**
   * Receives every view the layout defines, including currentTime, but assigns only the fields
   * declared above; _localFieldCount goes to ViewDataBinding for observable-field tracking.
   */
  public WeatherFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bigImage, TextView city, LinearLayout cityLayout, LinearLayout colorbg,
      TextView currentTime, TextView date, FrameLayout rootFrameLayout, ScrollView scrollView,
      TextView temperature, LinearLayout weatherDays, SwipeRefreshLayout weatherSwipeRefresh,
      TextView weekday, TextView wind, ImageView windimage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bigImage = bigImage;
    this.city = city;
    this.cityLayout = cityLayout;
    this.colorbg = colorbg;
    this.date = date;
    this.rootFrameLayout = rootFrameLayout;
    this.scrollView = scrollView;
    this.temperature = temperature;
    this.weatherDays = weatherDays;
    this.weatherSwipeRefresh = weatherSwipeRefresh;
    this.weekday = weekday;
    this.wind = wind;
    this.windimage = windimage;
  }

  @NonNull
  public static WeatherFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default binding component from
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WeatherFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false the inflated tree is returned unattached and root only supplies
    // its layout parameters.
    return ViewDataBinding.<WeatherFragmentBinding>inflateInternal(inflater, R.layout.weather_fragment, root, attachToRoot, component);
  }
}
