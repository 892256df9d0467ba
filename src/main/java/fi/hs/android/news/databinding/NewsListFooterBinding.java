/*
 * Declares the binding for the news list footer, holding the wrapping LinearLayout and the
 * SnapButton from that layout. Instances come from the deprecated inflate, which hands
 * R.layout.news_list_footer, the optional parent, the attach flag and the binding component to
 * ViewDataBinding.inflateInternal. Data arrives through the abstract setData.
 */
package fi.hs.android.news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenravo.snap.button.SnapButton;

import fi.hs.android.news.ListFooterDelegateData;
import fi.hs.android.news.R;

public abstract class NewsListFooterBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout layoutWrapper;

  @NonNull
  public final SnapButton listButton;

  public NewsListFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layoutWrapper, SnapButton listButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutWrapper = layoutWrapper;
    this.listButton = listButton;
  }

  @NonNull
  @Deprecated
  public static NewsListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing null for root returns the view unattached, whatever the attach flag says.
    return ViewDataBinding.<NewsListFooterBinding>inflateInternal(inflater, R.layout.news_list_footer, root, attachToRoot, component);
  }

  public abstract void setData(@Nullable ListFooterDelegateData data);
}
