/*
 * Binds one tag row: it shows a tag's title and uses the tag data's followed flag to choose the
 * toggle icon, the text color and the checked state of the container and the toggle. Setting data
 * or invalidating sets bits in mDirtyFlags and requests a rebind. executeBindings later takes and
 * clears those bits under the lock, then updates only the views whose inputs changed. The followed
 * ObservableBoolean is registered in local field slot 0, so a later change to it sets its own bit
 * through onFieldChange and starts another pass without setData being called again.
 */
package fi.hs.android.article.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.hs.android.article.BR;
import fi.hs.android.article.R;

public class ArticleTagsItemBindingImpl extends ArticleTagsItemBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final android.widget.ImageView mboundView3;

    public ArticleTagsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps 4 views from the root; both tables are null, so there are no included layouts and
        // no extra id lookup.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public ArticleTagsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 gives one observable slot, used for the followed flag that is
        // registered in executeBindings.
        super(bindingComponent, root, 1
            , (fi.hs.android.common.ui.CustomStateConstraintLayout) bindings[0]
            , (fi.hs.android.common.ui.textviews.MultiAppearanceTextView) bindings[1]
            , (fi.hs.android.common.ui.CustomStateFrameLayout) bindings[2]
            );
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        // Clears the layout tags used to locate views during mapping, so they are not left on the
        // views.
        this.mboundView3.setTag(null);
        this.tagContainer.setTag(null);
        this.text.setTag(null);
        this.toggle.setTag(null);
        setRootTag(root);
        // Starts with every input marked dirty, so the first pass binds all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-rebind bit and falls inside both the 0x7 and the 0x6 masks, so
                // every view is refreshed; assigning it, rather than or-ing it in, also replaces
                // the all-ones initial value.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than BR.data returns false, which tells the caller this layout has no such
        // variable.
        if (BR.data == variableId) {
            setData((fi.hs.android.article.delegate.TagItemData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setData(@Nullable fi.hs.android.article.delegate.TagItemData Data) {
        this.mData = Data;
        synchronized(this) {
            // 0x2 marks new data and falls in both masks, so both the title and the followed state
            // are read again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataFollowedObservable((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeDataFollowedObservable(androidx.databinding.ObservableBoolean Data, int fieldId) {
        // 0x1 marks a change to the followed value alone; it falls in 0x7 but not in 0x6, so the
        // icon, color and checked states update while the title is left alone. Other field ids
        // return false and cause no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking a snapshot and clearing under the lock means bits set by setters during this
            // pass stay in mDirtyFlags for the next pass instead of being lost.
            mDirtyFlags = 0;
        }
        fi.hs.android.article.delegate.TagItemData data = mData;
        java.lang.String dataTagTitle = null;
        boolean dataFollowedGet = false;
        androidx.databinding.ObservableBoolean dataFollowed = null;
        android.graphics.drawable.Drawable dataFollowedGetIcon = null;
        int dataFollowedGetTextColor = 0;

        if ((dirtyFlags & 0x7L) != 0) {


            // The title is read only when data was replaced or everything was invalidated; a
            // followed change on its own skips it.
            if ((dirtyFlags & 0x6L) != 0) {

                // read data.tag
                fi.hs.android.common.api.providers.Tag dataTag = null;
                if (data != null) {
                    // read data.tag
                    dataTag = data.getTag();
                }


                if (dataTag != null) {
                    // read data.tag.title
                    dataTagTitle = dataTag.getTitle();
                }
            }
                // Null data leaves dataFollowed null, which reads as not followed: plus icon,
                // snap_color_text_10 text and unchecked states.
                if (data != null) {
                    // read data.followedObservable
                    dataFollowed = data.getFollowedObservable();
                }
            // Registration happens on every pass, so when new data brings a different observable,
            // the listener moves to it.
            updateRegistration(0, dataFollowed);


                // read data.followedObservable.get()
                dataFollowedGet = dataFollowed != null ? dataFollowed.get() : false;

            // Bits 0x8 to 0x40 only record, in the local copy, which branch the followed value
            // took; they are never written back to mDirtyFlags.
            if ((dirtyFlags & 0x7L) != 0) {
                if(dataFollowedGet) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read data.followedObservable.get() ? @drawable/check_mark_icon : @drawable/plus_icon
                dataFollowedGetIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.mboundView3.getContext(), dataFollowedGet ? R.drawable.check_mark_icon : R.drawable.plus_icon);
                // read data.followedObservable.get() ? @color/snap_color_listitem_control : @color/snap_color_text_10
                dataFollowedGetTextColor = dataFollowedGet ? (getColorFromResource(text, R.color.snap_color_listitem_control)) : (getColorFromResource(text, R.color.snap_color_text_10));
        }
        // Example: followed true gives check_mark_icon, snap_color_listitem_control text and
        // checked states on tagContainer and toggle.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView3, dataFollowedGetIcon);
            fi.hs.android.common.databinding.BindingUtilsKt.stateChecked(this.tagContainer, dataFollowedGet);
            this.text.setTextColor(dataFollowedGetTextColor);
            fi.hs.android.common.databinding.BindingUtilsKt.stateChecked(this.toggle, dataFollowedGet);
        }
        // setText1 receives null when the data or its tag is null.
        if ((dirtyFlags & 0x6L) != 0) {

            this.text.setText1(dataTagTitle);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
