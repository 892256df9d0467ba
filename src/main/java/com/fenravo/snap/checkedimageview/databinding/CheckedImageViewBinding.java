/*
 * Abstract binding for checked_image_view. It holds the three views the layout binds and three
 * bindable variables: the data, a check mark size and an image size. The setters are abstract and
 * are carried out by CheckedImageViewBindingImpl, which turns each change into a dirty bit and
 * rebinds the views.
 */
package com.fenravo.snap.checkedimageview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.fenravo.snap.checkedimageview.CheckedImageViewData;
import com.fenravo.snap.checkedimageview.ImageViewWithCheckMarkLinearLayout;
import com.fenravo.snap.checkedimageview.R;

/**
 * Binding for the checked_image_view layout: a tag image with a check mark over it. A size left
 * null keeps the size the layout gives.
 */
public abstract class CheckedImageViewBinding extends ViewDataBinding {

    @Bindable
    public Float mCheckSize;

    @Bindable
    public CheckedImageViewData mData;

    @Bindable
    public Float mImageSize;

    @NonNull
    public final ImageViewWithCheckMarkLinearLayout checkedImageView;

    @NonNull
    public final ImageView checkedImageViewCheck;

    @NonNull
    public final ImageView checkedImageViewImage;

    /**
     * The three views arrive already found by the subclass. _localFieldCount is the number of
     * observable fields the subclass watches.
     */
    public CheckedImageViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageViewWithCheckMarkLinearLayout checkedImageView, ImageView checkedImageViewCheck, ImageView checkedImageViewImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkedImageView = checkedImageView;
        this.checkedImageViewCheck = checkedImageViewCheck;
        this.checkedImageViewImage = checkedImageViewImage;
    }

    public abstract void setCheckSize(@Nullable Float checkSize);

    public abstract void setData(@Nullable CheckedImageViewData data);

    public abstract void setImageSize(@Nullable Float imageSize);

    @NonNull
    @Deprecated
    public static CheckedImageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the layout and returns its binding. The component is passed on as the binding
        // component, and attachToRoot works as in LayoutInflater.
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.checked_image_view, root, attachToRoot, component
        );
    }
}
