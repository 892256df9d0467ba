/*
 * Binds a toolbar text link that shows a string and passes clicks to a listener. The two bindable
 * fields hold the current variable values; the abstract setters are implemented by the concrete
 * binding, which marks the value dirty and rebinds, while the getters read the fields back
 * directly. Static inflate methods create the binding from the layout.
 */
package fi.hs.android.front.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.fenravo.snap.app.R;

/**
 * Binding for the front_toolbar_text_link layout (variables text, onClick): a text link in the
 * front toolbar, such as the archive or stock markets link.
 */
public abstract class FrontToolbarTextLinkBinding extends ViewDataBinding {

    /**
     * Written by setText in the concrete binding; read by getText and during executeBindings.
     */
    @Bindable
    protected String mText;

    @Bindable
    protected View.OnClickListener mOnClick;

    @NonNull
    public final TextView toolbarTextLink;

    protected FrontToolbarTextLinkBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView toolbarTextLink) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbarTextLink = toolbarTextLink;
    }

    /**
     * Implementations store the value and schedule a rebind; the view changes only when bindings
     * execute, not at the moment of the call.
     */
    public abstract void setText(@Nullable String text);

    @Nullable
    public String getText() {
        return mText;
    }

    public abstract void setOnClick(@Nullable View.OnClickListener onClick);

    @Nullable
    public View.OnClickListener getOnClick() {
        return mOnClick;
    }

    @NonNull
    public static FrontToolbarTextLinkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, with the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FrontToolbarTextLinkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the layout by its resource id and returns the binding paired with it.
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.front_toolbar_text_link, root, attachToRoot, component
        );
    }
}
