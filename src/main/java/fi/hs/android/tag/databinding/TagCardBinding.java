/*
 * Declares the binding contract for the tag_card layout: two bindable variables (the checked-image
 * data and an onboarding card's data), plus the included checked-image binding and the tag
 * LinearLayout. The setters are abstract, so a subclass decides how storing a value schedules a
 * view update, while the getters only return the stored fields. Instances come from inflate, which
 * maps R.layout.tag_card to its concrete binding.
 */
package fi.hs.android.tag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.fenravo.snap.checkedimageview.CheckedImageViewData;
import com.fenravo.snap.checkedimageview.databinding.CheckedImageViewBinding;

import fi.hs.android.common.api.onboarding.OnboardingCard;
import fi.hs.android.tag.R;

public abstract class TagCardBinding extends ViewDataBinding {

    @Bindable
    public CheckedImageViewData mCheckedImageViewData;

    @Bindable
    public OnboardingCard.Data mData;

    @NonNull
    public final CheckedImageViewBinding checkedImageView;

    @NonNull
    public final LinearLayout tagLayout;

    public TagCardBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckedImageViewBinding checkedImageView, LinearLayout tagLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkedImageView = checkedImageView;
        this.tagLayout = tagLayout;
    }

    /**
     * Implementations store the value in mCheckedImageViewData so that the getter below returns
     * it; null is accepted.
     */
    public abstract void setCheckedImageViewData(@Nullable CheckedImageViewData checkedImageViewData);

    @Nullable
    public CheckedImageViewData getCheckedImageViewData() {
        return mCheckedImageViewData;
    }

    public abstract void setData(@Nullable OnboardingCard.Data data);

    @Nullable
    public OnboardingCard.Data getData() {
        return mData;
    }

    /**
     * This is the only inflate form in this class, so callers pass a component, which may be null.
     */
    @NonNull
    @Deprecated
    public static TagCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(
            inflater, R.layout.tag_card, root, attachToRoot, component
        );
    }
}
