/*
 * Binds the toolbar's centre widget: a frame holding a text, a subscribe button and a logo, all
 * driven by one data variable. The data field holds the current value; setData is implemented by
 * the concrete binding, which observes the fields inside the data and toggles the views from them.
 * Static inflate methods create the binding from the layout resource.
 */
package fi.hs.android.fronttopcenterwidget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.fenravo.snap.app.R;
import fi.hs.android.fronttopcenterwidget.FrontTopCenterWidgetData;

/**
 * Binding for the front_top_center_widget layout (variable data): the toolbar's centre, showing
 * either a text, the subscribe button or the logo.
 */
public abstract class FrontTopCenterWidgetBinding extends ViewDataBinding {

    /**
     * Written only by setData in the concrete binding; read by getData and during executeBindings.
     */
    @Bindable
    protected FrontTopCenterWidgetData mData;

    @NonNull
    public final FrameLayout topCenterWidget;

    @NonNull
    public final TextView topCenterWidgetText;

    @NonNull
    public final Button subscribeButton;

    @NonNull
    public final ImageView topCenterWidgetLogo;

    /**
     * The four views arrive in the order the concrete binding casts them from the view mapping,
     * and are stored once.
     */
    protected FrontTopCenterWidgetBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout topCenterWidget, TextView topCenterWidgetText, Button subscribeButton, ImageView topCenterWidgetLogo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.topCenterWidget = topCenterWidget;
        this.topCenterWidgetText = topCenterWidgetText;
        this.subscribeButton = subscribeButton;
        this.topCenterWidgetLogo = topCenterWidgetLogo;
    }

    /**
     * Replacing the data moves the field observers onto the new object at the next bind; the old
     * object's fields stop being observed.
     */
    public abstract void setData(@Nullable FrontTopCenterWidgetData data);

    @Nullable
    public FrontTopCenterWidgetData getData() {
        return mData;
    }

    @NonNull
    public static FrontTopCenterWidgetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FrontTopCenterWidgetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.front_top_center_widget, root, attachToRoot, component
        );
    }
}
