/*
 * Declares the view references and bound data for the onboarding login layout: two shadow images,
 * a scroll view, an order label and three snap buttons for login, order and skip. A concrete
 * subclass implements setData and the binding logic, and inflate builds the binding from the
 * layout resource.
 */
package fi.hs.android.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.onboarding.R;
import fi.hs.android.onboarding.fragments.OnboardingLoginFragment;

public abstract class OnboardingLoginBinding extends ViewDataBinding {
    @NonNull
    public final ImageView bottomShadow;

    @NonNull
    public final com.fenravo.snap.button.SnapButton login;

    @NonNull
    public final com.fenravo.snap.button.SnapButton order;

    @NonNull
    public final TextView orderLabel;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final com.fenravo.snap.button.SnapButton skip;

    @NonNull
    public final ImageView topShadow;

    /**
     * Current login screen data, readable by layout expressions and changed through the subclass's
     * setData.
     */
    @Bindable
    public OnboardingLoginFragment.Data mData;

    /**
     * Receives the views found in the layout in the parameter order shown; the local field count
     * is passed unchanged to the base class.
     */
    public OnboardingLoginBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView bottomShadow
        , ImageView buttons
        , com.fenravo.snap.button.SnapButton login
        , com.fenravo.snap.button.SnapButton order
        , TextView orderLabel
        , ScrollView scrollView
        , com.fenravo.snap.button.SnapButton skip
        , ImageView topShadow
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomShadow = bottomShadow;
        this.login = login;
        this.order = order;
        this.orderLabel = orderLabel;
        this.scrollView = scrollView;
        this.skip = skip;
        this.topShadow = topShadow;
    }

    public abstract void setData(@Nullable OnboardingLoginFragment.Data Data);

    /**
     * Inflates onboarding_login with an untyped component and casts the result, so that layout
     * must resolve to this binding type or the cast fails.
     */
    @Deprecated
    public static OnboardingLoginBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object component) {
        return ((OnboardingLoginBinding)ViewDataBinding.inflateInternal(inflater, R.layout.onboarding_login, root, attachToRoot, component));
    }
}
