/*
 * Exposes a list header layout, a container with a title TextView, and its single String variable.
 * Callers inflate it through the static overloads and then call setTitle. The concrete subclass
 * stores the text and writes it into listTitle on its binding pass.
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
 * Binding for news_list_generic_header.
 */
public abstract class NewsListGenericHeaderBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout content;

    @NonNull
    public final android.widget.TextView listTitle;

    @Bindable
    protected java.lang.String mTitle;

    protected NewsListGenericHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout content, android.widget.TextView listTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
        this.listTitle = listTitle;
    }

    /**
     * Implemented by the subclass, which also schedules the rebind. A null title clears the text.
     */
    public abstract void setTitle(@Nullable java.lang.String title);

    @Nullable
    public java.lang.String getTitle() {
        return mTitle;
    }

    @NonNull
    public static NewsListGenericHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsListGenericHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsListGenericHeaderBinding>inflateInternal(inflater, R.layout.news_list_generic_header, root, attachToRoot, component);
    }

    /**
     * Same as inflate(inflater, null, false): the view gets no parent and is not attached.
     */
    @NonNull
    public static NewsListGenericHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
