/*
 * Abstract binding for follow_button. It holds the one SnapButton of the layout and a
 * CheckedImageViewData variable, whose setter FollowButtonBindingImpl carries out by marking a
 * dirty bit and rebinding.
 */
package com.fenravo.snap.checkedimageview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.fenravo.snap.button.SnapButton;
import com.fenravo.snap.checkedimageview.CheckedImageViewData;
import com.fenravo.snap.checkedimageview.R;

/**
 * Binding for the follow_button layout: a button that shows and toggles following a tag.
 */
public abstract class FollowButtonBinding extends ViewDataBinding {

    @Bindable
    public CheckedImageViewData mData;

    @NonNull
    public final SnapButton followButton;

    /**
     * followButton arrives already found among the inflated views. _localFieldCount tells the base
     * class how many observables the subclass may register.
     */
    public FollowButtonBinding(Object _bindingComponent, View _root, int _localFieldCount, SnapButton followButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.followButton = followButton;
    }

    public abstract void setData(@Nullable CheckedImageViewData data);

    @NonNull
    @Deprecated
    public static FollowButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates follow_button and returns the result as this binding type.
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.follow_button, root, attachToRoot, component
        );
    }
}
