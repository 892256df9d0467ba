/*
 * Holds the views and included bindings of the front_activity layout, plus the subscribeButtonData
 * value that the subclass forwards to the included top-center widget. Seven fields are plain
 * views, while subscribeButtonLayout and right are bindings of included layouts, so callers reach
 * the included views through those bindings. setSubscribeButtonData is abstract so that the
 * subclass can mark its dirty bit and request a rebind; getSubscribeButtonData just returns the
 * stored value. Both inflate methods end in the same inflateInternal call on
 * R.layout.front_activity.
 */
package fi.hs.android.front.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;

import fi.fenravo.snap.app.R;
import fi.hs.android.bottomnavigation.BottomNavigationView;
import fi.hs.android.fronttopcenterwidget.FrontTopCenterWidgetData;
import fi.hs.android.fronttopcenterwidget.databinding.FrontTopCenterWidgetBinding;

/**
 * Binding for the front_activity layout (variable subscribeButtonData): the main shell with its
 * toolbar, page containers, bottom navigation and the end drawer.
 */
public abstract class FrontActivityBinding extends ViewDataBinding {

    @Bindable
    protected FrontTopCenterWidgetData mSubscribeButtonData;

    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final LinearLayout toolbarItemContainer;

    @NonNull
    public final FrameLayout contentLayout;

    @NonNull
    public final FrameLayout libraryLayout;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    /**
     * A binding of an included layout rather than a view; the subclass ties its rebinds to this
     * binding.
     */
    @NonNull
    public final FrontTopCenterWidgetBinding subscribeButtonLayout;

    @NonNull
    public final FrontSideMenuBinding right;

    protected FrontActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, DrawerLayout drawerLayout,
            AppBarLayout appBarLayout, Toolbar toolbar, LinearLayout toolbarItemContainer, FrameLayout contentLayout,
            FrameLayout libraryLayout, BottomNavigationView bottomNavigation, FrontTopCenterWidgetBinding subscribeButtonLayout,
            FrontSideMenuBinding right) {
        super(_bindingComponent, _root, _localFieldCount);
        this.drawerLayout = drawerLayout;
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
        this.toolbarItemContainer = toolbarItemContainer;
        this.contentLayout = contentLayout;
        this.libraryLayout = libraryLayout;
        this.bottomNavigation = bottomNavigation;
        this.subscribeButtonLayout = subscribeButtonLayout;
        this.right = right;
    }

    public abstract void setSubscribeButtonData(@Nullable FrontTopCenterWidgetData subscribeButtonData);

    @Nullable
    public FrontTopCenterWidgetData getSubscribeButtonData() {
        return mSubscribeButtonData;
    }

    @NonNull
    public static FrontActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the process-wide default component, which the four-argument form takes from the
        // caller instead.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The component is typed as Object and handed unchanged to inflateInternal.
     */
    @NonNull
    @Deprecated
    public static FrontActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.front_activity, root, attachToRoot, component
        );
    }
}
