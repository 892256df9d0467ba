/*
 * Exposes the edition cover layout: a clickable container holding the cover picture and title,
 * plus one variable with the EditionCoverDelegate data. All static inflate overloads end in
 * inflateInternal. The concrete subclass implements setData and fills the title and picture from
 * that data in its binding pass.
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
 * Binding for news_edition_cover.
 */
public abstract class NewsEditionCoverBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout editionCover;

    @NonNull
    public final android.widget.ImageView editionCoverPicture;

    @NonNull
    public final android.widget.TextView editionCoverTitle;

    @Bindable
    protected fi.hs.android.news.EditionCoverDelegate.Data mData;

    protected NewsEditionCoverBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout editionCover, android.widget.ImageView editionCoverPicture, android.widget.TextView editionCoverTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editionCover = editionCover;
        this.editionCoverPicture = editionCoverPicture;
        this.editionCoverTitle = editionCoverTitle;
    }

    public abstract void setData(@Nullable fi.hs.android.news.EditionCoverDelegate.Data data);

    @Nullable
    public fi.hs.android.news.EditionCoverDelegate.Data getData() {
        return mData;
    }

    @NonNull
    public static NewsEditionCoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsEditionCoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsEditionCoverBinding>inflateInternal(inflater, R.layout.news_edition_cover, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching. The root's layout parameters are therefore
     * not resolved against any container until the view is added somewhere.
     */
    @NonNull
    public static NewsEditionCoverBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
