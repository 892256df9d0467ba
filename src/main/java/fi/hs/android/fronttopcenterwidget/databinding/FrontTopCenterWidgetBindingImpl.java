/*
 * Concrete centre widget binding that tracks the data variable and four observable fields inside
 * it. setData sets bit 0x10; a change in an observed field arrives through onFieldChange and sets
 * the bit matching its local field id; executeBindings snapshots and clears the flags,
 * re-registers the fields when the data changed, and updates only the views whose bits are set.
 * All flag access happens under the instance lock.
 */
package fi.hs.android.fronttopcenterwidget.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import fi.hs.android.fronttopcenterwidget.BR;
import fi.hs.android.fronttopcenterwidget.FrontTopCenterWidgetData;

/**
 * Dirty bits: 0x1 data.showText, 0x2 data.showSubscribeButton, 0x4 data.showHsVisioLogo, 0x8
 * data.text, 0x10 data, 0x20 full invalidation.
 */
public class FrontTopCenterWidgetBindingImpl extends FrontTopCenterWidgetBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;

    public FrontTopCenterWidgetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four tagged views are collected, in the order the private constructor casts them: frame,
        // text, button, logo.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FrontTopCenterWidgetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four observed local fields: 0 showText, 1 showSubscribeButton, 2 showHsVisioLogo, 3 text.
        super(bindingComponent, root, 4
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.ImageView) bindings[3]
            );
        this.topCenterWidget.setTag(null);
        this.topCenterWidgetText.setTag(null);
        this.subscribeButton.setTag(null);
        this.topCenterWidgetLogo.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is part of every mask in executeBindings, so the first bind sets every
                // view.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            // Passing a value of another type for the data id throws ClassCastException from the
            // cast.
            setData((FrontTopCenterWidgetData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable FrontTopCenterWidgetData Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only whole-object change notices (_all) from slots 0 to 3 count; any other notice
        // returns false and leaves the flags unchanged.
        if (fieldId != BR._all || localFieldId < 0 || localFieldId > 3) {
            return false;
        }
        synchronized(this) {
            // Slot n maps to bit 1 << n: a change to text (slot 3) sets 0x8, which only the 0x38
            // mask catches, so only the label text is reset.
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FrontTopCenterWidgetData data = mData;
        ObservableBoolean showText = null;
        ObservableBoolean showSubscribeButton = null;
        ObservableBoolean showLogo = null;
        ObservableField<String> text = null;
        View.OnClickListener clickListener = null;
        // With null data every local stays null, so each view below falls back to GONE and the
        // label text to null.
        if (data != null) {
            showText = data.getShowText();
            showSubscribeButton = data.getShowSubscribeButton();
            showLogo = data.getShowHsVisioLogo();
            text = data.getText();
            clickListener = data.getClickListener();
        }
        // Registrations and the click listener change only when the data was replaced (0x10) or
        // everything was invalidated (0x20); updateRegistration for slot n drops the field
        // observed there before and observes the new one.
        if ((dirtyFlags & 0x30L) != 0) {
            updateRegistration(0, showText);
            updateRegistration(1, showSubscribeButton);
            updateRegistration(2, showLogo);
            updateRegistration(3, text);
            this.subscribeButton.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // A flag that is null or false hides the view with GONE, so it takes no space in the
            // frame.
            this.topCenterWidgetText.setVisibility(showText != null && showText.get() ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            this.subscribeButton.setVisibility(showSubscribeButton != null && showSubscribeButton.get() ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            this.topCenterWidgetLogo.setVisibility(showLogo != null && showLogo.get() ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // Reads the field's value at bind time; later changes to it come back through
            // onFieldChange as bit 0x8.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.topCenterWidgetText, text != null ? text.get() : null);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
