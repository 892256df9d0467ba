/*
 * Binding for the tag_loading_fragment layout that exposes only its FrameLayout content container
 * as a field and declares no bindable variables. The two inflate overloads differ only in whether
 * the caller supplies the binding component or the default one is used.
 */
package fi.hs.android.tag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.tag.R;

public abstract class TagLoadingFragmentBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout contentLayout;

    public TagLoadingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout contentLayout, ProgressBar loadingProgressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
    }

    @NonNull
    public static TagLoadingFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the deprecated overload with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TagLoadingFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false and a non-null root, root still supplies layout parameters but
        // the views are not added to it.
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.tag_loading_fragment, root, attachToRoot, component
        );
    }
}
