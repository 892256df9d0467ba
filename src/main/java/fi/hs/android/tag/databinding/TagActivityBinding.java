/*
 * Typed holder for the views of the tag_activity layout. inflate builds the views and returns a
 * binding that exposes the root LinearLayout and the FrameLayout content container as fields. It
 * declares no bindable variables, so nothing is observed or rebound through it.
 */
package fi.hs.android.tag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.tag.R;

public abstract class TagActivityBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout activityTag;

    @NonNull
    public final FrameLayout contentLayout;

    public TagActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout activityTag, FrameLayout contentLayout, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityTag = activityTag;
        this.contentLayout = contentLayout;
    }

    @NonNull
    public static TagActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes DataBindingUtil's process-wide default binding component, which is null unless
        // one has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TagActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true the inflated views are added to root; otherwise root only
        // supplies layout parameters.
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.tag_activity, root, attachToRoot, component
        );
    }
}
