/*
 * Binds the side menu layout, whose one referenced view is the menu list. Callers create it
 * through the static inflate methods, which inflate the layout by its resource id and return the
 * binding that data binding pairs with it; the constructor only stores the list view so callers
 * can fill it.
 */
package fi.hs.android.front.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import fi.fenravo.snap.app.R;

/**
 * Binding for the front_side_menu layout: the end drawer's list of menu pages, login and
 * settings.
 */
public abstract class FrontSideMenuBinding extends ViewDataBinding {

    /**
     * Assigned once in the constructor from the view mapping; being final, it cannot be swapped
     * for another view later.
     */
    @NonNull
    public final RecyclerView menuList;

    protected FrontSideMenuBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView menuList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.menuList = menuList;
    }

    @NonNull
    public static FrontSideMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the process-wide default binding component, so callers need not supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FrontSideMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout by its resource id and returns the binding paired
        // with that layout, typed as this class.
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.front_side_menu, root, attachToRoot, component
        );
    }
}
