/*
 * Holds the view handles and bindable state for a section header row inflated from
 * news_list_section_header, with a wrapper layout and a title text. A caller inflates it and sets
 * a header item with setData, and the concrete subclass shows that item's list title. The view
 * fields are fixed in the constructor, and getData returns mData as stored.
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
 * Binding for news_list_section_header.
 */
public abstract class NewsListSectionHeaderBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout layoutWrapper;

    @NonNull
    public final android.widget.TextView sectionTitle;

    /**
     * Header item whose teaser list supplies the section title. A null item empties the title when
     * bound.
     */
    @Bindable
    protected fi.hs.android.news.segment.SectionListHeaderDelegate.Data mData;

    protected NewsListSectionHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout layoutWrapper, android.widget.TextView sectionTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutWrapper = layoutWrapper;
        this.sectionTitle = sectionTitle;
    }

    /**
     * Implementations mark the binding dirty and schedule a rebind instead of updating the title
     * at once.
     */
    public abstract void setData(@Nullable fi.hs.android.news.segment.SectionListHeaderDelegate.Data data);

    @Nullable
    public fi.hs.android.news.segment.SectionListHeaderDelegate.Data getData() {
        return mData;
    }

    @NonNull
    public static NewsListSectionHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsListSectionHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsListSectionHeaderBinding>inflateInternal(inflater, R.layout.news_list_section_header, root, attachToRoot, component);
    }

    /**
     * Returns the header detached, and the caller adds it to a parent.
     */
    @NonNull
    public static NewsListSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
