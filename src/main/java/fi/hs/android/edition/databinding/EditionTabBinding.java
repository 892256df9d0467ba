/*
 * Binding for one tab view: it exposes the tab TextView and holds a MagazineTabState in mState,
 * which the subclass reads when it binds. setState is left to the subclass so that setting the
 * state also schedules a rebind. inflate always uses the default binding component rather than
 * taking one from the caller.
 */
package fi.hs.android.edition.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import fi.hs.android.edition.R;

/**
 * Binding for edition_tab.
 */
public abstract class EditionTabBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView tab;

  @Bindable
  protected fi.hs.android.edition.MagazineTabState mState;

  protected EditionTabBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tab) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tab = tab;
  }

  public abstract void setState(@Nullable fi.hs.android.edition.MagazineTabState state);

  @Nullable
  public fi.hs.android.edition.MagazineTabState getState() {
    // Returns the last value passed to setState, or null before any call.
    return mState;
  }

  @NonNull
  public static EditionTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<EditionTabBinding>inflateInternal(inflater, R.layout.edition_tab, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
