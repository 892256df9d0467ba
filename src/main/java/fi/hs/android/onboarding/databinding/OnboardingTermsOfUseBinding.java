/*
 * Holds the view references for the onboarding terms of use layout: a background image, an outer
 * frame, and the welcome content and text containers. No bound data variable is declared, and
 * inflate builds the binding from the layout resource.
 */
package fi.hs.android.onboarding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.common.ui.CustomStateLinearLayout;
import fi.hs.android.onboarding.R;

public abstract class OnboardingTermsOfUseBinding extends ViewDataBinding {
    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final LinearLayout welcomeContent;

    @NonNull
    public final CustomStateLinearLayout welcomeText;

    @NonNull
    public final FrameLayout welcomeView;

    /**
     * Stores the four views passed in by a subclass; the local field count goes to the base class
     * unchanged.
     */
    public OnboardingTermsOfUseBinding(Object _bindingComponent, View _root,
        int _localFieldCount, ImageView backgroundImage, ImageView buttons,
        LinearLayout welcomeContent, CustomStateLinearLayout welcomeText,
        FrameLayout welcomeView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundImage = backgroundImage;
        this.welcomeContent = welcomeContent;
        this.welcomeText = welcomeText;
        this.welcomeView = welcomeView;
    }

    /**
     * Inflates onboarding_terms_of_use through inflateInternal and casts the result to this type.
     */
    @Deprecated
    public static OnboardingTermsOfUseBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ((OnboardingTermsOfUseBinding)ViewDataBinding.inflateInternal(inflater, R.layout.onboarding_terms_of_use, root, attachToRoot, component));
    }
}
