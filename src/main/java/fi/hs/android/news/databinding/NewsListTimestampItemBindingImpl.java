/*
 * Binds a timestamped row from one item. setData stores it, sets the single dirty bit and requests
 * a rebind. executeBindings later clears the bit and writes the headline and a formatted date.
 * hasPendingBindings reports whether the bit is set, and setVariable accepts only BR.data.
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

public class NewsListTimestampItemBindingImpl extends NewsListTimestampItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 3 of the mapBindings array receive the wrapper, time and title views. Slot 0
        // is the root, cast to FrameLayout in the constructor.
        sViewsWithIds.put(R.id.layoutWrapper, 1);
        sViewsWithIds.put(R.id.listItemTime, 2);
        sViewsWithIds.put(R.id.listItemTitle, 3);
    }

    @NonNull
    private final android.widget.FrameLayout mboundView0;

    /**
     * All bits are set at creation, so the row is pending from the start. invalidateAll then
     * narrows the value to 1.
     */
    private long mDirtyFlags = -1;

    public NewsListTimestampItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private NewsListTimestampItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        setRootTag(root);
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
            setData((fi.hs.android.news.segment.GenericListItemDelegate.Data) variable);
            return true;
        }
        // Any other id, including showPicture from the generic row, gets false.
        return false;
    }

    @Override
    public void setData(@Nullable fi.hs.android.news.segment.GenericListItemDelegate.Data data) {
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
        // The snapshot and reset share the setters' lock. A concurrent setData either comes before
        // the snapshot or leaves the bit set for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if (dirtyFlags != 0) {
            listItemTitle.setText(mData == null ? null : mData.getTeaser().getMainHeader());
            // The date goes through DatabaseUtils.formattedArticleDate with the time view's
            // context. When mData is null, the formatter is not called and the text is set to
            // null.
            listItemTime.setText(mData == null ? null : fi.hs.android.database.DatabaseUtils.formattedArticleDate(listItemTime.getContext(), mData.getTeaser().getDate()));
        }
    }
}
