/*
 * Binding for the tag_fragment layout that exposes the touch-delegating container, a login button,
 * a no-tags ImageView and the RecyclerView as final fields. Three bindable inputs are declared:
 * two ObservableBoolean holders named hasTags and loggedIn, and a nullable Boolean named
 * inSuggestedTagsActivity. The setters are abstract and left to a concrete subclass, while the
 * getters return the last stored value. inflate builds the views from R.layout.tag_fragment.
 */
package fi.hs.android.tag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.android.ui.RecyclerViewTouchDelegate;
import com.fenravo.snap.button.SnapButton;

import fi.hs.android.tag.R;

public abstract class TagFragmentBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerViewTouchDelegate frameLayout;

    @NonNull
    public final SnapButton loginButton;

    @NonNull
    public final ImageView noTagsButton;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * This is held as an observable holder rather than a plain boolean, so a subclass can react
     * when its value flips without another set call.
     */
    @Bindable
    public ObservableBoolean mHasTags;

    /**
     * A boxed Boolean, so null is a possible value distinct from true and false.
     */
    @Bindable
    public Boolean mInSuggestedTagsActivity;

    @Bindable
    public ObservableBoolean mLoggedIn;

    public TagFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerViewTouchDelegate frameLayout, SnapButton loginButton, ImageView noTagsButton, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameLayout = frameLayout;
        this.loginButton = loginButton;
        this.noTagsButton = noTagsButton;
        this.recyclerView = recyclerView;
    }

    public abstract void setHasTags(@Nullable ObservableBoolean hasTags);

    public abstract void setInSuggestedTagsActivity(@Nullable Boolean inSuggestedTagsActivity);

    public abstract void setLoggedIn(@Nullable ObservableBoolean loggedIn);

    @Nullable
    public ObservableBoolean getHasTags() { return mHasTags; }

    @Nullable
    public Boolean getInSuggestedTagsActivity() { return mInSuggestedTagsActivity; }

    @Nullable
    public ObservableBoolean getLoggedIn() { return mLoggedIn; }

    @NonNull
    public static TagFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TagFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.tag_fragment, root, attachToRoot, component
        );
    }
}
