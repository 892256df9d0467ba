/*
 * Concrete toolbar text link binding. Setting text or onClick stores the value, ORs that
 * variable's dirty bit and requests a rebind; executeBindings later snapshots and clears the bits
 * and updates only the view properties whose bits are set. setVariable routes BR ids to the same
 * setters, so generic and typed callers take one path. The dirty flag field is read and written
 * under the instance lock.
 */
package fi.hs.android.front.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.hs.android.front.BR;

/**
 * Dirty bits: 0x1 text, 0x2 onClick, 0x4 full invalidation.
 */
public class FrontToolbarTextLinkBindingImpl extends FrontToolbarTextLinkBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;

    public FrontToolbarTextLinkBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private FrontToolbarTextLinkBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[0]
            );
        this.toolbarTextLink.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-invalidation bit; both masks in executeBindings include it, so
                // the first bind after construction sets both the text and the listener.
                mDirtyFlags = 0x4L;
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
        // A value of the wrong type for a known id throws ClassCastException from the cast.
        if (BR.text == variableId) {
            setText((java.lang.String) variable);
        }
        else if (BR.onClick == variableId) {
            setOnClick((android.view.View.OnClickListener) variable);
        }
        else {
            // Unknown ids return false and leave every field and flag untouched.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setText(@Nullable java.lang.String Text) {
        this.mText = Text;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding's text property are notified before the view itself is
        // rebound.
        notifyPropertyChanged(BR.text);
        super.requestRebind();
    }

    @Override
    public void setOnClick(@Nullable android.view.View.OnClickListener OnClick) {
        this.mOnClick = OnClick;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.onClick);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a setter running during the
            // bind sets its bit again and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String text = mText;
        android.view.View.OnClickListener onClick = mOnClick;
        // 0x5 is text (0x1) plus full invalidation (0x4); after setOnClick alone the flags are
        // 0x2, so this is skipped and only the listener is reset.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolbarTextLink, text);
        }
        // 0x6 covers onClick (0x2) and full invalidation; a null listener removes the previous
        // one.
        if ((dirtyFlags & 0x6L) != 0) {
            this.toolbarTextLink.setOnClickListener(onClick);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
