/*
 * Binds a weather row: temperature and location text, an icon resource and the visibility and
 * click listener of the root layout. Setters and field-change callbacks only set bits in
 * mDirtyFlags under this object's lock and ask for a rebind. executeBindings later takes and
 * clears those bits in one step and updates only the views whose bits are set. Each setter for an
 * observable also registers it in its own slot (0 to 3), so that later changes to its value come
 * back through onFieldChange.
 */
package fi.hs.android.weather.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import fi.hs.android.weather.BR;

/**
 * Dirty bits: 0x1 temperature field, 0x2 location field, 0x4 imageResId field, 0x8 visible field,
 * 0x10 temperature, 0x20 location, 0x40 imageResId, 0x80 visible, 0x100 clickListener, 0x200 full
 * invalidation.
 */
public class WeatherViewBindingImpl extends WeatherViewBinding {

    /**
     * With no included layouts and no id-only views, mapBindings returns just the four bound
     * views.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;

    public WeatherViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the 4 bound views into an array, which the private constructor
        // casts in the order the superclass constructor takes them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private WeatherViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four observed local fields: 0 temperature, 1 location, 2 imageResId, 3 visible.
        super(bindingComponent, root, 4
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // The tags are only needed while mapBindings looks up the views, so they are cleared once
        // the views have been cast.
        this.weatherView.setTag(null);
        this.weatherIcon.setTag(null);
        this.weatherTemperature.setTag(null);
        this.weatherLocation.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first pass sets every view even before any variable is
        // given: empty text, no icon, GONE and no listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 is part of every mask in executeBindings, so the next pass runs all five
                // updates.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work; the read takes the same lock the
            // writers use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Each known BR id is cast to its setter's type and set; any other id returns false and
        // leaves everything unchanged.
        boolean variableSet = true;
        if (BR.temperature == variableId) {
            setTemperature((ObservableField<String>) variable);
        }
        else if (BR.location == variableId) {
            setLocation((ObservableField<String>) variable);
        }
        else if (BR.imageResId == variableId) {
            setImageResId((ObservableInt) variable);
        }
        else if (BR.visible == variableId) {
            setVisible((ObservableBoolean) variable);
        }
        else if (BR.clickListener == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTemperature(@Nullable ObservableField<String> Temperature) {
        // Slot 0 moves the change registration from the old observable to this one, so its later
        // set() calls reach onFieldChange with localFieldId 0.
        updateRegistration(0, Temperature);
        this.mTemperature = Temperature;
        synchronized(this) {
            // 0x10 records that the reference itself was replaced; executeBindings checks it
            // together with 0x1 and 0x200 through mask 0x211.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.temperature);
        super.requestRebind();
    }

    @Override
    public void setLocation(@Nullable ObservableField<String> Location) {
        updateRegistration(1, Location);
        this.mLocation = Location;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.location);
        super.requestRebind();
    }

    @Override
    public void setImageResId(@Nullable ObservableInt ImageResId) {
        updateRegistration(2, ImageResId);
        this.mImageResId = ImageResId;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.imageResId);
        super.requestRebind();
    }

    @Override
    public void setVisible(@Nullable ObservableBoolean Visible) {
        updateRegistration(3, Visible);
        this.mVisible = Visible;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.visible);
        super.requestRebind();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        // The listener is not observable, so it takes no slot and only bit 0x100 records the
        // change.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // ObservableField, ObservableInt and ObservableBoolean report set() as a change of
        // BR._all, which is the only id acted on here.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            // Slot n sets bit 1 << n: slot 2 (imageResId) sets 0x4. An unknown slot returns false.
            switch (localFieldId) {
                case 0 :
                    mDirtyFlags |= 0x1L;
                    return true;
                case 1 :
                    mDirtyFlags |= 0x2L;
                    return true;
                case 2 :
                    mDirtyFlags |= 0x4L;
                    return true;
                case 3 :
                    mDirtyFlags |= 0x8L;
                    return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are read and cleared in one locked step, so a change arriving during this
            // pass sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so every check below uses the same value.
        ObservableField<String> temperature = mTemperature;
        ObservableField<String> location = mLocation;
        ObservableInt imageResId = mImageResId;
        ObservableBoolean visible = mVisible;
        // Example: temperature.set("5") sets 0x1 through onFieldChange; 0x1 & 0x211 is nonzero, so
        // only the temperature text is set again.
        if ((dirtyFlags & 0x211L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.weatherTemperature, temperature != null ? temperature.get() : null);
        }
        if ((dirtyFlags & 0x222L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.weatherLocation, location != null ? location.get() : null);
        }
        if ((dirtyFlags & 0x244L) != 0) {
            // read imageResId.get(): 0 clears the icon
            this.weatherIcon.setImageResource(imageResId != null ? imageResId.get() : 0);
        }
        if ((dirtyFlags & 0x288L) != 0) {
            // A null observable and false both give GONE, so the row stays hidden until visible
            // holds true.
            this.weatherView.setVisibility(visible != null && visible.get() ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x300L) != 0) {
            // Mask 0x300 is a new listener (0x100) or a full rebind (0x200); a change to any of
            // the four observables does not touch the listener.
            this.weatherView.setOnClickListener(mClickListener);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
