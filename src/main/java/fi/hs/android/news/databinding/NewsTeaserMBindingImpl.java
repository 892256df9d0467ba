/*
 * Builds the M teaser from four nested bindings (image, full-width live indicator, vignette and
 * the shared S/M/L/XL content) placed inside an inner LinearLayout, itself held by a
 * CustomStateConstraintLayout under a FrameLayout root. One NewsSegment.Data flows down:
 * executeBindings hands it to each child, sets the content size to "M" and attaches the article
 * click to the root, then runs each child's pass through executeBindingsOn. invalidateAll and
 * hasPendingBindings cascade to all four children, so the whole teaser reports pending work while
 * any part does.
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

public class NewsTeaserMBindingImpl extends NewsTeaserMBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        // The includes sit under slot 2, the inner LinearLayout, not under the root, and take
        // slots 3, 5, 6 and 7; the Space views use 4 and 8, for 9 slots with the root at 0 and the
        // constraint layout at 1.
        sIncludes.setIncludes(2,
            new String[] {"news_teaser_image", "news_teaser_live_indicator_full_width", "news_teaser_vignette", "news_teaser_s_m_l_xl_content"},
            new int[] {3, 5, 6, 7},
            new int[] {R.layout.news_teaser_image, R.layout.news_teaser_live_indicator_full_width, R.layout.news_teaser_vignette, R.layout.news_teaser_s_m_l_xl_content});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageToLiveIndicatorSpacer, 4);
        sViewsWithIds.put(R.id.spacerBottom, 8);
    }

    /**
     * Root and inner container are kept only as fields; neither is set from the data.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView2;

    private long mDirtyFlags = -1;

    public NewsTeaserMBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private NewsTeaserMBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the base class's parameters and differs from slot order, so a
        // slot number has to be matched to its cast type.
        super(bindingComponent, root, 0
            , (NewsTeaserSMLXlContentBinding) bindings[7]
            , (NewsTeaserImageBinding) bindings[3]
            , (android.widget.Space) bindings[4]
            , (fi.hs.android.common.ui.CustomStateConstraintLayout) bindings[1]
            , (NewsTeaserLiveIndicatorFullWidthBinding) bindings[5]
            , (android.widget.Space) bindings[8]
            , (NewsTeaserVignetteBinding) bindings[6]);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        // Each child becomes contained, so its rebind requests are routed through this binding.
        setContainedBinding(image);
        setContainedBinding(liveIndicator);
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
        // Invalidates the children as well, so a full refresh redraws nested views even if their
        // data did not change.
        image.invalidateAll();
        liveIndicator.invalidateAll();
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
        // Children are checked in order, and the method returns at the first one with pending
        // work.
        if (image.hasPendingBindings()) {
            return true;
        }
        if (liveIndicator.hasPendingBindings()) {
            return true;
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
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if (dirtyFlags != 0) {
            image.setData(mData);
            liveIndicator.setData(mData);
            vignette.setData(mData);
            content.setData(mData);
            // "M" tells the shared content binding its teaser size; the L teaser sends "L" to the
            // same content type.
            content.setSize("M");
            // Attached to getRoot(), the outer FrameLayout, so the click area covers the entire
            // teaser.
            mBindingComponent.getNewsBindingUtils().onArticleClick(getRoot(), mData);
        }
        // Runs even when this binding is clean, so a child that became dirty on its own still
        // updates within the parent's pass.
        executeBindingsOn(image);
        executeBindingsOn(liveIndicator);
        executeBindingsOn(vignette);
        executeBindingsOn(content);
    }
}
