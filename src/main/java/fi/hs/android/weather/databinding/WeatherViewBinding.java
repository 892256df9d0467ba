/*
 * Typed base for the weather_view layout. It exposes the container, icon, temperature and location
 * views and keeps five bindable inputs. The implementing subclass supplies the setters, while the
 * getters here return whatever was last stored. The inflate overloads all end in inflateInternal
 * with the weather_view layout.
 */
package fi.hs.android.weather.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import fi.fenravo.snap.app.R;

/**
 * Binding for the weather_view layout (variables temperature, location, imageResId, visible,
 * clickListener): the weather badge of the front toolbar.
 */
public abstract class WeatherViewBinding extends ViewDataBinding {

    /**
     * Holds an ObservableField, not a plain string. getTemperature returns the holder, so reading
     * the text means calling get on it, and that value may be null even when the holder is set.
     */
    @Bindable
    protected ObservableField<String> mTemperature;

    @Bindable
    protected ObservableField<String> mLocation;

    /**
     * Held as an ObservableInt holder, so the caller can change the number in place without
     * calling setImageResId again.
     */
    @Bindable
    protected ObservableInt mImageResId;

    @Bindable
    protected ObservableBoolean mVisible;

    /**
     * A plain listener, not an observable, so replacing it means calling setClickListener again.
     */
    @Bindable
    protected View.OnClickListener mClickListener;

    @NonNull
    public final LinearLayout weatherView;

    @NonNull
    public final ImageView weatherIcon;

    @NonNull
    public final TextView weatherTemperature;

    @NonNull
    public final TextView weatherLocation;

    /**
     * The subclass passes in the views after finding them. The local field count tells the base
     * class how many observables it may watch.
     */
    protected WeatherViewBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout weatherView, ImageView weatherIcon, TextView weatherTemperature, TextView weatherLocation) {
        super(_bindingComponent, _root, _localFieldCount);
        this.weatherView = weatherView;
        this.weatherIcon = weatherIcon;
        this.weatherTemperature = weatherTemperature;
        this.weatherLocation = weatherLocation;
    }

    public abstract void setTemperature(@Nullable ObservableField<String> temperature);

    @Nullable
    public ObservableField<String> getTemperature() {
        return mTemperature;
    }

    public abstract void setLocation(@Nullable ObservableField<String> location);

    @Nullable
    public ObservableField<String> getLocation() {
        return mLocation;
    }

    public abstract void setImageResId(@Nullable ObservableInt imageResId);

    @Nullable
    public ObservableInt getImageResId() {
        return mImageResId;
    }

    public abstract void setVisible(@Nullable ObservableBoolean visible);

    @Nullable
    public ObservableBoolean getVisible() {
        return mVisible;
    }

    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    @NonNull
    public static WeatherViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component set through DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static WeatherViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates weather_view. With attachToRoot true, the view is also added to root.
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.weather_view, root, attachToRoot, component
        );
    }
}
