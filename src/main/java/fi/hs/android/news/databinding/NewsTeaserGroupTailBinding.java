/*
 * Typed holder for the teaser group tail layout: a single groupTail view and a negative flag. A
 * subclass implements setNegative to swap the tail's background. The getter returns the stored
 * field, which starts false. All inflate overloads finish in inflateInternal with
 * news_teaser_group_tail.
 */
package fi.hs.android.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.news.R;

/**
 * Binding for news_teaser_group_tail.
 */
public abstract class NewsTeaserGroupTailBinding extends ViewDataBinding {
    /**
     * Its background resource is the only thing the subclass binds.
     */
    @NonNull
    public final android.view.View groupTail;

    /**
     * False by default, which the subclass renders as a transparent tail.
     */
    @Bindable
    protected boolean mNegative;

    protected NewsTeaserGroupTailBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View groupTail) {
        super(_bindingComponent, _root, _localFieldCount);
        this.groupTail = groupTail;
    }

    /**
     * The subclass stores the flag and queues a rebind.
     */
    public abstract void setNegative(@Nullable boolean negative);

    @Nullable
    public boolean getNegative() {
        return mNegative;
    }

    @NonNull
    public static NewsTeaserGroupTailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsTeaserGroupTailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Binds news_teaser_group_tail and returns it as this type.
        return ViewDataBinding.<NewsTeaserGroupTailBinding>inflateInternal(inflater, R.layout.news_teaser_group_tail, root, attachToRoot, component);
    }

    @NonNull
    public static NewsTeaserGroupTailBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the root unattached and without a parent.
        return inflate(inflater, null, false);
    }
}
