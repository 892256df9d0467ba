/*
 * Binds the date, title and title-line-count variables to the footer's two TextViews. Each setter
 * stores its value, ORs one dirty bit into mDirtyFlags and requests a rebind. executeBindings
 * later copies and clears the flags under the object lock, then updates only the views whose bits
 * are set. invalidateAll sets bit 0x10, which every mask in executeBindings includes, so the first
 * pass after construction writes all three values.
 */
package fi.hs.android.issues.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.hs.android.common.api.issue.IssueLayoutData;
import fi.hs.android.common.databinding.BindingUtilsKt;
import fi.hs.android.issues.BR;

public class IssuesIssueViewFooterBindingImpl extends IssuesIssueViewFooterBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds = null;

  @NonNull
  public final ConstraintLayout mboundView0;

  /**
   * Starts as -1, with every bit set, until the constructor's invalidateAll replaces it with 0x10.
   */
  public long mDirtyFlags = -1;

  public IssuesIssueViewFooterBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  public IssuesIssueViewFooterBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // mapBindings filled three slots: 0 is the root ConstraintLayout, 1 the title and 2 the date.
    // They are passed in the superclass parameter order dateView, titleView.
    super(bindingComponent, root, 0
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        );
    this.dateView.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.titleView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Plain assignment drops any per-variable bits, and nothing is lost because 0x10 alone
        // already selects every update in executeBindings.
        mDirtyFlags = 0x10L;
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
    // Returns false for an id this layout does not declare. A value of the wrong type for a known
    // id throws ClassCastException at the cast.
    boolean variableSet = true;
      if (BR.date == variableId) {
          setDate((java.lang.String) variable);
      }
      else if (BR.data == variableId) {
          setData((fi.hs.android.common.api.issue.IssueLayoutData) variable);
      }
      else if (BR.title == variableId) {
          setTitle((java.lang.String) variable);
      }
      else if (BR.titleLines == variableId) {
          setTitleLines((java.lang.Integer) variable);
      }
      else {
          variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setDate(@Nullable String Date) {
    this.mDate = Date;
    synchronized(this) {
        // Bit 0x1 marks the date; the title uses 0x2 and titleLines uses 0x4.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.date);
    super.requestRebind();
  }
  @Override
  public void setTitle(@Nullable String Title) {
    this.mTitle = Title;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.title);
    super.requestRebind();
  }
  @Override
  public void setTitleLines(@Nullable Integer TitleLines) {
    this.mTitleLines = TitleLines;
    synchronized(this) {
        mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.titleLines);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing in one synchronized block means a setter running during this pass sets
    // fresh bits for the next pass and is not lost.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String date = mDate;
    java.lang.String title = mTitle;
    java.lang.Integer titleLines = mTitleLines;
    int titleLinesValue = 0;

    // safeUnbox turns a null titleLines into 0. For example, titleLines = 2 with flags 0x4 sets
    // both minLines and maxLines to 2, which fixes the title at exactly two lines.
    if ((dirtyFlags & 0x14L) != 0) {
      titleLinesValue = ViewDataBinding.safeUnbox(titleLines);
    }
    if ((dirtyFlags & 0x11L) != 0) {
      // Masks 0x11: a date change or a full invalidate rewrites the date text.
      TextViewBindingAdapter.setText(this.dateView, date);
    }
    if ((dirtyFlags & 0x14L) != 0) {
      this.titleView.setMinLines(titleLinesValue);
      this.titleView.setMaxLines(titleLinesValue);
    }
    if ((dirtyFlags & 0x12L) != 0) {
      // Runs after the line-limit step, so when bits 0x2 and 0x4 are both set, the limits are
      // already in place when the title text is written.
      BindingUtilsKt.textOrGone(this.titleView, title);
    }
  }

  @Override
  public void setData(@Nullable IssueLayoutData data) {}
  /* dirty flags
      0x1L: date
      0x2L: title
      0x4L: titleLines
      0x10L: invalidate all
  */
}
