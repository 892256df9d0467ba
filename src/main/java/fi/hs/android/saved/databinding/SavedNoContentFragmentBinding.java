/*
 * Gives typed access to the text view and the single variable of the saved_no_content_fragment
 * layout. Each inflate method ends in inflateInternal with that layout, and the concrete subclass
 * implements the setter and decides what the variable does to the views.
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
 * Binding for saved_no_content_fragment.
 */
public abstract class SavedNoContentFragmentBinding extends ViewDataBinding {
    /**
     * The subclass constructor passes this in from the views it finds in the layout.
     */
    @NonNull
    public final android.widget.TextView noContentText;

    /**
     * Holds the last value given to setNoSavedArticles and stays null until then; the getter below
     * returns it.
     */
    @Bindable
    protected androidx.databinding.ObservableBoolean mNoSavedArticles;

    protected SavedNoContentFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView noContentText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.noContentText = noContentText;
    }

    public abstract void setNoSavedArticles(@Nullable androidx.databinding.ObservableBoolean noSavedArticles);

    @Nullable
    public androidx.databinding.ObservableBoolean getNoSavedArticles() {
        return mNoSavedArticles;
    }

    /**
     * Uses the default binding component, so callers need not supply one.
     */
    @NonNull
    public static SavedNoContentFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SavedNoContentFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SavedNoContentFragmentBinding>inflateInternal(inflater, R.layout.saved_no_content_fragment, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent view and without attaching, which leaves the caller to add the root
     * to a view tree.
     */
    @NonNull
    public static SavedNoContentFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
