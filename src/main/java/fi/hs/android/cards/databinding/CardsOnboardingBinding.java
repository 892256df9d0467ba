/*
 * Abstract binding for the cards_onboarding layout. It holds the layout's four id-bound views and
 * the bound OnboardingCard.Data. Its inflate entry points create the concrete binding through the
 * data binding library, and the subclass implements setData and the binding logic.
 */
package fi.hs.android.cards.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.cards.R;

/**
 * Binding for cards_onboarding.
 */
public abstract class CardsOnboardingBinding extends ViewDataBinding {
    /**
     * The four views are assigned once in the constructor from the subclass's lookup.
     */
    @NonNull
    public final com.fenravo.snap.button.SnapButton onboardingCardAcceptButton;

    @NonNull
    public final android.widget.ImageView onboardingCardCloseButton;

    @NonNull
    public final android.widget.TextView onboardingCardText;

    @NonNull
    public final android.widget.TextView onboardingCardTitle;

    /**
     * Marked bindable so that notifyPropertyChanged(BR.data) in setData reaches listeners of this
     * property.
     */
    @Bindable
    protected fi.hs.android.common.api.onboarding.OnboardingCard.Data mData;

    /**
     * _localFieldCount is how many observables the subclass may register; the concrete binding
     * passes 5.
     */
    protected CardsOnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount, com.fenravo.snap.button.SnapButton onboardingCardAcceptButton, android.widget.ImageView onboardingCardCloseButton, android.widget.TextView onboardingCardText, android.widget.TextView onboardingCardTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.onboardingCardAcceptButton = onboardingCardAcceptButton;
        this.onboardingCardCloseButton = onboardingCardCloseButton;
        this.onboardingCardText = onboardingCardText;
        this.onboardingCardTitle = onboardingCardTitle;
    }

    public abstract void setData(@Nullable fi.hs.android.common.api.onboarding.OnboardingCard.Data data);

    @Nullable
    public fi.hs.android.common.api.onboarding.OnboardingCard.Data getData() {
        return mData;
    }

    @NonNull
    public static CardsOnboardingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CardsOnboardingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, the parent only supplies layout params and the view is not
        // added to it.
        return ViewDataBinding.<CardsOnboardingBinding>inflateInternal(inflater, R.layout.cards_onboarding, root, attachToRoot, component);
    }

    @NonNull
    public static CardsOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root view gets no parent layout params.
        return inflate(inflater, null, false);
    }
}
