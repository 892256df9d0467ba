/*
 * Inflates the weather_day layout and keeps its date, image, temperature, wind text and wind arrow
 * views as final fields. Both inflate methods end in one ViewDataBinding.inflateInternal call for
 * R.layout.weather_day, which returns the concrete subclass of this abstract binding.
 */
package fi.hs.android.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.weather.R;

public abstract class WeatherDayBinding extends ViewDataBinding {
  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView temperature;

  @NonNull
  public final TextView wind;

  @NonNull
  public final ImageView windArrow;

  /**
   * Receives every view found in the layout, including the guideline and constraint root, but
   * assigns only the five fields declared above; _localFieldCount goes to ViewDataBinding for
   * observable-field tracking.
   */
  public WeatherDayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView date, Guideline guideline, ImageView image, TextView temperature,
      ConstraintLayout weatherdayit, TextView wind, ImageView windArrow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.date = date;
    this.image = image;
    this.temperature = temperature;
    this.wind = wind;
    this.windArrow = windArrow;
  }

  @NonNull
  public static WeatherDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default binding component from
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WeatherDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated day view is added to root or only uses root for
    // its layout parameters.
    return ViewDataBinding.<WeatherDayBinding>inflateInternal(inflater, R.layout.weather_day, root, attachToRoot, component);
  }
}
