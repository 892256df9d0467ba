/*
 * Holds the view handles and bindable state for a timestamped list row inflated from
 * news_list_timestamp_item, with a wrapper layout, a time text and a title. A caller inflates it
 * and sets a teaser item with setData. The concrete subclass writes the headline and a formatted
 * article date from that item. The view fields are fixed in the constructor, and getData returns
 * mData as stored.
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
 * Binding for news_list_timestamp_item.
 */
public abstract class NewsListTimestampItemBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout layoutWrapper;

    @NonNull
    public final android.widget.TextView listItemTime;

    @NonNull
    public final android.widget.TextView listItemTitle;

    /**
     * Item whose teaser supplies both the title and the date. A null item empties both texts when
     * bound.
     */
    @Bindable
    protected fi.hs.android.news.segment.GenericListItemDelegate.Data mData;

    protected NewsListTimestampItemBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout layoutWrapper, android.widget.TextView listItemTime, android.widget.TextView listItemTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutWrapper = layoutWrapper;
        this.listItemTime = listItemTime;
        this.listItemTitle = listItemTitle;
    }

    /**
     * Implementations schedule a rebind instead of writing the texts immediately.
     */
    public abstract void setData(@Nullable fi.hs.android.news.segment.GenericListItemDelegate.Data data);

    @Nullable
    public fi.hs.android.news.segment.GenericListItemDelegate.Data getData() {
        return mData;
    }

    @NonNull
    public static NewsListTimestampItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsListTimestampItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsListTimestampItemBinding>inflateInternal(inflater, R.layout.news_list_timestamp_item, root, attachToRoot, component);
    }

    /**
     * Returns the row detached, with no parent and attachToRoot false.
     */
    @NonNull
    public static NewsListTimestampItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
