/*
 * Gives typed access to the login button, the text view and the showLogin variable of the
 * saved_not_logged_in_fragment layout. Each inflate method ends in inflateInternal with that
 * layout, and the concrete subclass implements setShowLogin and decides how the variable changes
 * the views.
 */
package fi.hs.android.saved.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.saved.R;

/**
 * Binding for saved_not_logged_in_fragment.
 */
public abstract class SavedNotLoggedInFragmentBinding extends ViewDataBinding {
    /**
     * The subclass constructor passes this in from the views found in the layout, as it does for
     * notLoggedInText below.
     */
    @NonNull
    public final com.fenravo.snap.button.SnapButton loginButton;

    @NonNull
    public final android.widget.TextView notLoggedInText;

    /**
     * Holds the last value given to setShowLogin and stays null until then; getShowLogin returns
     * it.
     */
    @Bindable
    protected androidx.databinding.ObservableBoolean mShowLogin;

    protected SavedNotLoggedInFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, com.fenravo.snap.button.SnapButton loginButton, android.widget.TextView notLoggedInText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loginButton = loginButton;
        this.notLoggedInText = notLoggedInText;
    }

    public abstract void setShowLogin(@Nullable androidx.databinding.ObservableBoolean showLogin);

    @Nullable
    public androidx.databinding.ObservableBoolean getShowLogin() {
        return mShowLogin;
    }

    /**
     * Uses the default binding component.
     */
    @NonNull
    public static SavedNotLoggedInFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SavedNotLoggedInFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SavedNotLoggedInFragmentBinding>inflateInternal(inflater, R.layout.saved_not_logged_in_fragment, root, attachToRoot, component);
    }

    /**
     * Inflates without a parent and without attaching, so the caller adds the root to a view tree.
     */
    @NonNull
    public static SavedNotLoggedInFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
