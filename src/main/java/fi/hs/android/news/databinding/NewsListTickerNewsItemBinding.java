/*
 * Holds the view handles for a ticker row inflated from news_list_ticker_news_item: a card layout
 * with a header text and a body text. It declares no bindable variables, so the binding sets no
 * text itself. The public view fields, set once in the constructor, give callers direct access to
 * the views.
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
 * Binding for news_list_ticker_news_item.
 */
public abstract class NewsListTickerNewsItemBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView newsTeaserHeader;

    @NonNull
    public final android.widget.TextView newsTeaserText;

    @NonNull
    public final android.widget.LinearLayout tickerCard;

    /**
     * Parameters come in header, body, card order, which differs from the id order in the
     * subclass's view table. Arguments therefore match by name, not by slot number.
     */
    protected NewsListTickerNewsItemBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView newsTeaserHeader, android.widget.TextView newsTeaserText, android.widget.LinearLayout tickerCard) {
        super(_bindingComponent, _root, _localFieldCount);
        this.newsTeaserHeader = newsTeaserHeader;
        this.newsTeaserText = newsTeaserText;
        this.tickerCard = tickerCard;
    }

    @NonNull
    public static NewsListTickerNewsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NewsListTickerNewsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NewsListTickerNewsItemBinding>inflateInternal(inflater, R.layout.news_list_ticker_news_item, root, attachToRoot, component);
    }

    /**
     * Returns the row detached, with no parent and attachToRoot false.
     */
    @NonNull
    public static NewsListTickerNewsItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
