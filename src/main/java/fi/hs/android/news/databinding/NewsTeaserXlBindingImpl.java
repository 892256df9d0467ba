/*
 * Binds a news segment's data onto the extra-large teaser layout, which embeds three child
 * layouts: a vignette, a full-width live indicator and the shared teaser content. Setting data or
 * invalidating sets bits in mDirtyFlags and requests a rebind. executeBindings later takes and
 * clears those bits, then pushes the picture, negative state, click handler and title pieces onto
 * the views. It also forwards the data to the three child bindings and runs their pending
 * bindings. invalidateAll and hasPendingBindings also consult the children, so the teaser counts
 * as dirty whenever any child is.
 */
package fi.hs.android.news.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import fi.hs.android.common.databinding.BindingUtilsKt;
import fi.hs.android.news.BR;
import fi.hs.android.news.NewsBindingUtils;
import fi.hs.android.news.R;

public class NewsTeaserXlBindingImpl extends NewsTeaserXlBinding  {

    /**
     * Included layouts for the nine-slot binding array: the root (slot 0) embeds the vignette into
     * slot 4, and the inner container (slot 1) embeds the live indicator into slot 5 and the
     * teaser content into slot 6.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views found by id rather than by binding tag: overlay fills slot 7 and content fills slot 8,
     * while slots 2 and 3 hold the tagged image and title views.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0, 
            new String[] {"news_teaser_vignette"},
            new int[] {4},
            new int[] {R.layout.news_teaser_vignette});
        sIncludes.setIncludes(1, 
            new String[] {"news_teaser_live_indicator_full_width", "news_teaser_s_m_l_xl_content"},
            new int[] {5, 6},
            new int[] {R.layout.news_teaser_live_indicator_full_width,
                R.layout.news_teaser_s_m_l_xl_content});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.overlay, 7);
        sViewsWithIds.put(R.id.content, 8);
    }
    // views
    @NonNull
    public final fi.hs.android.news.databinding.NewsTeaserVignetteBinding mboundView0;
    @NonNull
    public final fi.hs.android.common.ui.CustomStateLinearLayout mboundView01;
    @NonNull
    public final android.widget.LinearLayout mboundView1;
    @NonNull
    public final fi.hs.android.news.databinding.NewsTeaserSMLXlContentBinding mboundView11;
    @NonNull
    public final fi.hs.android.common.ui.textviews.MultiAppearanceTextView mboundView3;

    /**
     * Walks the inflated view tree once, filling an array of nine slots from sIncludes and
     * sViewsWithIds, then hands that array to the main constructor.
     */
    public NewsTeaserXlBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public NewsTeaserXlBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of one reserves local field 0 for observing liveArticle, the only id that
        // onFieldChange routes.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (fi.hs.android.news.databinding.NewsTeaserLiveIndicatorFullWidthBinding) bindings[5]
            , (android.view.View) bindings[7]
            );
        // Fails early when no binding component is supplied, because executeBindings reads the
        // picture loader and the news utilities from it.
        ensureBindingComponentIsNotNull(NewsBindingUtils.class);
        this.image.setTag(null);
        // Registers the included live indicator as a child binding, as is done below for the
        // vignette and the content.
        setContainedBinding(this.liveArticle);
        this.mboundView0 = (fi.hs.android.news.databinding.NewsTeaserVignetteBinding) bindings[4];
        setContainedBinding(this.mboundView0);
        this.mboundView01 = (fi.hs.android.common.ui.CustomStateLinearLayout) bindings[0];
        this.mboundView01.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (fi.hs.android.news.databinding.NewsTeaserSMLXlContentBinding) bindings[6];
        setContainedBinding(this.mboundView11);
        this.mboundView3 = (fi.hs.android.common.ui.textviews.MultiAppearanceTextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Runs only after every field is assigned, since invalidateAll touches the three included
        // bindings; it leaves just bit 0x4 set, so the first pass binds everything, including the
        // XL size.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        mboundView0.invalidateAll();
        liveArticle.invalidateAll();
        mboundView11.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        if (liveArticle.hasPendingBindings()) {
            return true;
        }
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setData(@Nullable fi.hs.android.news.NewsSegment.Data Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLiveArticle((fi.hs.android.news.databinding.NewsTeaserLiveIndicatorFullWidthBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeLiveArticle(fi.hs.android.news.databinding.NewsTeaserLiveIndicatorFullWidthBinding LiveArticle, int fieldId) {
        // Only a whole-object change (BR._all) of the live indicator sets bit 0x1 and returns
        // true; a change of a single property returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Flag bits: 0x1 live indicator changed, 0x2 data set, 0x4 full invalidate. Bits 0x8 and 0x10
     * only mark the empty-logo branch on the local copy.
     */
    @Override
    public void executeBindings() {
        // Flags are copied and cleared under the lock, so a setData arriving during this pass sets
        // fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean mboundView01StateNegative = false;
        java.lang.String laneItemStoryLogo = null;
        fi.hs.android.common.api.model.BoaPicture dataPicture = null;
        fi.hs.android.news.NewsSegment.Data data = mData;
        java.lang.String stringValModelGetStoryLogoIsEmptyLaneItemStoryLogo = null;
        java.lang.String dataMainHeader = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxDataNe = false;
        java.lang.String mboundView3AndroidStringNewsTitleSeparator = null;
        boolean stringValModelGetStoryLogoIsEmptyLaneItemStoryLogoAndroidStringNewsTitleSeparatorAndroidStringNewsTitleSeparator = false;
        fi.hs.android.common.api.model.ArticleBase dataLaneItem = null;
        java.lang.Boolean dataNegative = null;

        // Either bit 0x2 or 0x4 triggers recomputing every data-derived value; with null data each
        // value keeps its default of null or false.
        if ((dirtyFlags & 0x6L) != 0) {

                if (data != null) {
                    // read data.laneItem
                    dataLaneItem = data.getLaneItem();
                    // read data.negative
                    dataNegative = data.getNegative();
                    // read data.picture
                    dataPicture = data.getPicture();
                }
                // Story logo and main header are read only when a lane item exists, so a missing
                // lane item leaves both texts null.
                if (dataLaneItem != null) {
                    // read data.laneItem.storyLogo
                    laneItemStoryLogo = dataLaneItem.getStoryLogo();
                    // read data.laneItem.mainHeader
                    dataMainHeader = dataLaneItem.getMainHeader();
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(data.negative)
                androidxDatabindingViewDataBindingSafeUnboxDataNe = androidx.databinding.ViewDataBinding.safeUnbox(dataNegative);
                // read android.text.TextUtils.isEmpty(data.laneItem.storyLogo)
                stringValModelGetStoryLogoIsEmptyLaneItemStoryLogo = laneItemStoryLogo;
                // safeUnbox has turned a null negative flag into false; here a null or empty story
                // logo counts as empty.
                stringValModelGetStoryLogoIsEmptyLaneItemStoryLogoAndroidStringNewsTitleSeparatorAndroidStringNewsTitleSeparator = android.text.TextUtils.isEmpty(stringValModelGetStoryLogoIsEmptyLaneItemStoryLogo);
            // Bits 0x10 (empty logo) and 0x8 (logo present) are set only on the local copy, never
            // on mDirtyFlags.
            if((dirtyFlags & 0x6L) != 0) {
                // Example: logo "A" with header "B" gives the title pieces A, the separator
                // string, B; a null logo gives null, "", B, so no separator leads the header.
                if(stringValModelGetStoryLogoIsEmptyLaneItemStoryLogoAndroidStringNewsTitleSeparatorAndroidStringNewsTitleSeparator) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read android.text.TextUtils.isEmpty(data.laneItem.storyLogo) ? "" : @string/news_title_separator
                mboundView3AndroidStringNewsTitleSeparator = ((stringValModelGetStoryLogoIsEmptyLaneItemStoryLogoAndroidStringNewsTitleSeparatorAndroidStringNewsTitleSeparator) ? ("") : (mboundView3.getResources().getString(R.string.news_title_separator)));
            // The root's negative state follows the unboxed flag and is false when the data or its
            // flag is null.
            mboundView01StateNegative = androidxDatabindingViewDataBindingSafeUnboxDataNe;
        }

        if ((dirtyFlags & 0x6L) != 0) {

                // The picture goes to the component's picture loader even when null. The same data
                // object goes to all three child bindings, and the click handler is attached with
                // the current mData.
                mBindingComponent.getPictureLoader().loadPicture(this.image, dataPicture);
                this.liveArticle.setData(data);
                this.mboundView0.setData(data);
                BindingUtilsKt.stateNegative(this.mboundView01, mboundView01StateNegative);
                mBindingComponent.getNewsBindingUtils().onArticleClick(this.mboundView01, mData);
                this.mboundView11.setData(data);
                // The multi-appearance title receives its three parts in order: logo, separator,
                // main header.
                this.mboundView3.setText1(laneItemStoryLogo);
                this.mboundView3.setText2(mboundView3AndroidStringNewsTitleSeparator);
                this.mboundView3.setText3(dataMainHeader);
        }
        // The XL size does not depend on data, so it is passed to the shared content layout only
        // on a full invalidate, as happens in the constructor.
        if ((dirtyFlags & 0x4L) != 0) {

                this.mboundView11.setSize("XL");
        }
        // Child bindings run after their data was set above, so they apply it in this same pass.
        executeBindingsOn(mboundView0);
        executeBindingsOn(liveArticle);
        executeBindingsOn(mboundView11);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
