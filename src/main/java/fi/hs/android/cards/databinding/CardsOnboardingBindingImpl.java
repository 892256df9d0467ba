/*
 * Concrete binding that pushes an OnboardingCard.Data into the four views and the root's
 * visibility. Views are looked up by id into slots 1 to 4, with the LinearLayout root in slot 0.
 * setData, invalidateAll and a change in any of the five registered observables all set the one
 * dirty bit. executeBindings then re-registers the observables and rewrites every view.
 */
package fi.hs.android.cards.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.cards.BR;
import fi.hs.android.cards.R;

public class CardsOnboardingBindingImpl extends CardsOnboardingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array, and the constructor reads the same
        // slots; for example, the close button is slot 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.onboardingCardCloseButton, 1);
        sViewsWithIds.put(R.id.onboardingCardTitle, 2);
        sViewsWithIds.put(R.id.onboardingCardText, 3);
        sViewsWithIds.put(R.id.onboardingCardAcceptButton, 4);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * -1 sets every bit, so a pass is pending before invalidateAll runs.
     */
    private long mDirtyFlags = -1;

    public CardsOnboardingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root at 0 plus the four ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private CardsOnboardingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 local fields, one for each observable registered in executeBindings under ids 0 to 4.
        super(bindingComponent, root, 5
            , (com.fenravo.snap.button.SnapButton) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        setRootTag(root);
        // The first pass runs even without setData; with null data the card is hidden.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.data == variableId) {
            setData((fi.hs.android.common.api.onboarding.OnboardingCard.Data) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setData(@Nullable fi.hs.android.common.api.onboarding.OnboardingCard.Data data) {
        this.mData = data;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change in any registered observable marks the whole binding dirty; returning true lets
        // the library schedule a rebind.
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // There is only one bit, so every pass rewrites all views together.
        if (dirtyFlags != 0) {
            if (mData != null) {
                // Registering under the same ids 0 to 4 replaces the listeners on a previous
                // Data's observables with the new ones.
                updateRegistration(0, mData.getVisible());
                updateRegistration(1, mData.getTitle());
                updateRegistration(2, mData.getText());
                updateRegistration(3, mData.getAcceptButtonText());
                updateRegistration(4, mData.getCloseButtonVisible());
            }
            // Null data or visible false hides the whole card, while the other views are still
            // updated.
            getRoot().setVisibility(mData != null && mData.getVisible().get() ? View.VISIBLE : View.GONE);
            onboardingCardTitle.setText(mData == null ? null : mData.getTitle().get());
            onboardingCardText.setText(mData == null ? null : mData.getText().get());
            onboardingCardAcceptButton.setText(mData == null ? null : mData.getAcceptButtonText().get());
            // Boolean.TRUE.equals treats a null value as false, so the button shows only for an
            // explicit true.
            onboardingCardCloseButton.setVisibility(mData != null && Boolean.TRUE.equals(mData.getCloseButtonVisible().get()) ? View.VISIBLE : View.GONE);
        }
    }
}
