/*
 * Abstract binding for the bottom bar entry, exposing the BottomNavigationItem view and the
 * bindable Item. setItem is left abstract for a subclass. The inflate methods load
 * R.layout.bottom_navigation_item through the data binding library.
 */
package fi.hs.android.bottomnavigation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.fenravo.snap.app.R;
import fi.hs.android.bottomnavigation.BottomNavigationItem;
import fi.hs.android.bottomnavigation.BottomNavigationView;

/**
 * Binding for the bottom_navigation_item layout (variable item): one entry of the bottom bar.
 */
public abstract class BottomNavigationItemBinding extends ViewDataBinding {

    /**
     * This field is protected, so outside code reads it through getItem and sets it through
     * setItem.
     */
    @Bindable
    protected BottomNavigationView.Item mItem;

    /**
     * The entry view itself, and BottomNavigationItem shows the title and loads the icon when it
     * is given an item.
     */
    @NonNull
    public final BottomNavigationItem layout_2;

    protected BottomNavigationItemBinding(Object _bindingComponent, View _root, int _localFieldCount, BottomNavigationItem layout_2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layout_2 = layout_2;
    }

    public abstract void setItem(@Nullable BottomNavigationView.Item item);

    @Nullable
    public BottomNavigationView.Item getItem() {
        return mItem;
    }

    @NonNull
    public static BottomNavigationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BottomNavigationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal is generic, so the return type is inferred here without a cast.
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.bottom_navigation_item, root, attachToRoot, component
        );
    }
}
