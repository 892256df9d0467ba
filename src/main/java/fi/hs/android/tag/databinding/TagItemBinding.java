/*
 * Typed base for the tag_item row. It holds the included checked-image binding and the title
 * TextView, and stores the row's data object. Its inflate overloads all end in inflateInternal
 * with the tag_item layout, and subclasses supply setData.
 */
package fi.hs.android.tag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.tag.R;

/**
 * Binding for tag_item.
 */
public abstract class TagItemBinding extends ViewDataBinding {
    @NonNull
    public final com.fenravo.snap.checkedimageview.databinding.CheckedImageViewBinding checkedView;

    @NonNull
    public final android.widget.TextView tagTitle;

    /**
     * Written by the subclass's setData. getData returns it unchanged, and it is null until set.
     */
    @Bindable
    protected com.fenravo.snap.checkedimageview.CheckedImageViewData mData;

    protected TagItemBinding(Object _bindingComponent, View _root, int _localFieldCount, com.fenravo.snap.checkedimageview.databinding.CheckedImageViewBinding checkedView, android.widget.TextView tagTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkedView = checkedView;
        this.tagTitle = tagTitle;
    }

    public abstract void setData(@Nullable com.fenravo.snap.checkedimageview.CheckedImageViewData data);

    @Nullable
    public com.fenravo.snap.checkedimageview.CheckedImageViewData getData() {
        return mData;
    }

    @NonNull
    public static TagItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component set through DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TagItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates tag_item and returns the binding made for its root view.
        return ViewDataBinding.<TagItemBinding>inflateInternal(inflater, R.layout.tag_item, root, attachToRoot, component);
    }

    @NonNull
    public static TagItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout params on the row's root are not applied, so the caller must
        // attach the view.
        return inflate(inflater, null, false);
    }
}
