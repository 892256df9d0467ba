/*
 * Binds a NewsSegment.Data to the news_teaser_s view tree and its two nested bindings. setData
 * stores the value, sets the single dirty bit and requests a rebind. executeBindings then passes
 * the same data to the vignette and content bindings, fixes the content size to "S" and wires the
 * wrapper's article click. Finally it runs both children's pending bindings.
 */
package fi.hs.android.news.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.news.BR;
import fi.hs.android.news.R;

public class NewsTeaserSBindingImpl extends NewsTeaserSBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Four slots: 0 root, 1 wrapper, 2 vignette include, 3 content include; both includes sit
        // inside the view at slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1,
            new String[] {"news_teaser_vignette", "news_teaser_s_m_l_xl_content"},
            new int[] {2, 3},
            new int[] {R.layout.news_teaser_vignette, R.layout.news_teaser_s_m_l_xl_content});
        sViewsWithIds = null;
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * All bits set so the first pass binds; the constructor's invalidateAll narrows it to 1.
     */
    private long mDirtyFlags = -1;

    public NewsTeaserSBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private NewsTeaserSBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (NewsTeaserSMLXlContentBinding) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (NewsTeaserVignetteBinding) bindings[2]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Registered children send their rebind requests through this binding, so one pass updates
        // the whole teaser.
        setContainedBinding(vignette);
        setContainedBinding(content);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        vignette.invalidateAll();
        content.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (vignette.hasPendingBindings()) {
            return true;
        }
        if (content.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.data == variableId) {
            setData((fi.hs.android.news.NewsSegment.Data) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setData(@Nullable fi.hs.android.news.NewsSegment.Data data) {
        this.mData = data;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field count is 0: nothing observable is tracked.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Cleared under the lock, so a setData arriving mid-pass sets the bit again and gets
            // its own pass.
            mDirtyFlags = 0;
        }
        if (dirtyFlags != 0) {
            vignette.setData(mData);
            content.setData(mData);
            // Always "S", which makes the content binding hide the ingress.
            content.setSize("S");
            mBindingComponent.getNewsBindingUtils().onArticleClick(layoutWrapper, mData);
        }
        // Outside the dirty check: a child may have pending work even when this binding's bit is
        // clear.
        executeBindingsOn(vignette);
        executeBindingsOn(content);
    }
}
