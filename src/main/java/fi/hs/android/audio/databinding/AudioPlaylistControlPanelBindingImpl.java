/*
 * Binds the playlist control panel: it shows the current item's text, wires the next button, and
 * passes status and handlers into an included play/pause button binding. Each setter sets a bit in
 * mDirtyFlags and requests a rebind. The status's playlist and index observables are registered in
 * slots 0 and 1, so changes to them set bits 0x1 and 0x2 through onFieldChange. executeBindings
 * takes and clears the bits, recomputes only what they cover, and finally runs the included
 * binding's own pending work. Bit masks: 0x47 for status and its observables, 0x48 for the current
 * item, 0x50 for handlers, 0x40 for a full rebind.
 */
package fi.hs.android.audio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.hs.android.audio.BR;
import fi.hs.android.audio.R;

public class AudioPlaylistControlPanelBindingImpl extends AudioPlaylistControlPanelBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five binding slots: the included play/pause layout sits inside the view at index 1 and
        // its binding goes into slot 4.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1
            , new String[]{"audio_playlist_control_play_pause_button"}
            , new int[]{4}
            , new int[]{R.layout.audio_playlist_control_play_pause_button});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView1;
    @NonNull
    public final fi.hs.android.audio.databinding.AudioPlaylistControlPlayPauseButtonBinding mboundView11;
    @NonNull
    public final android.widget.TextView mboundView2;
    /**
     * Next button; it is enabled, tinted and given a click listener in executeBindings.
     */
    @NonNull
    public final android.widget.ImageView mboundView3;
    // listeners
    public OnClickListenerImpl mHandlersOnClickNextAndroidViewViewOnClickListener;

    public AudioPlaylistControlPanelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public AudioPlaylistControlPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 gives one slot each for the playlist and index observables.
        super(bindingComponent, root, 2
            , (android.widget.FrameLayout) bindings[0]
            );
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (fi.hs.android.audio.databinding.AudioPlaylistControlPlayPauseButtonBinding) bindings[4];
        // Registers the included binding as a child, so it rebinds together with this one.
        setContainedBinding(this.mboundView11);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.panel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 lies inside every mask tested in executeBindings, so all views are rebound.
                mDirtyFlags = 0x40L;
        }
        // The included binding is invalidated as well, since its views are not covered by this
        // binding's flags.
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
        // Also reports pending work when only the included play/pause binding is dirty.
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.status == variableId) {
            setStatus((fi.hs.android.common.api.audio.AudioServiceStatus) variable);
        }
        else if (BR.currentItem == variableId) {
            setCurrentItem((fi.hs.android.common.api.audio.PlaylistItem) variable);
        }
        else if (BR.handlers == variableId) {
            setHandlers((fi.hs.android.common.api.audio.AudioServiceBindingHandler) variable);
        }
        else {
            // Unknown ids return false; the skip amount is not handled here.
            variableSet = false;
        }
            return variableSet;
    }

    public void setStatus(@Nullable fi.hs.android.common.api.audio.AudioServiceStatus Status) {
        this.mStatus = Status;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.status);
        super.requestRebind();
    }
    public void setCurrentItem(@Nullable fi.hs.android.common.api.audio.PlaylistItem CurrentItem) {
        this.mCurrentItem = CurrentItem;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.currentItem);
        super.requestRebind();
    }
    @Override
    public void setSkipAmountSeconds(int skipAmountSeconds) {
    }
    public void setHandlers(@Nullable fi.hs.android.common.api.audio.AudioServiceBindingHandler Handlers) {
        this.mHandlers = Handlers;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.handlers);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the playlist observable and slot 1 is the index observable, matching the
        // updateRegistration calls in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeStatusPlaylistObservableField((androidx.databinding.ObservableField<java.util.List<fi.hs.android.common.api.audio.PlaylistItem>>) object, fieldId);
            case 1 :
                return onChangeStatusIndexObservableField((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeStatusPlaylistObservableField(androidx.databinding.ObservableField<java.util.List<fi.hs.android.common.api.audio.PlaylistItem>> StatusPlaylistObservableField, int fieldId) {
        // A change to the playlist list sets 0x1, which only reruns the next-button computation;
        // other field ids return false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeStatusIndexObservableField(androidx.databinding.ObservableInt StatusIndexObservableField, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking a snapshot and clearing under the lock keeps bits set during this pass for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        fi.hs.android.common.api.audio.AudioServiceStatus status = mStatus;
        fi.hs.android.common.api.audio.PlaylistItem currentItem = mCurrentItem;
        fi.hs.android.common.api.audio.AudioServiceBindingHandler handlers = mHandlers;
        boolean statusIndexGetStatusPlaylistGetSize1 = false;
        androidx.databinding.ObservableField<java.util.List<fi.hs.android.common.api.audio.PlaylistItem>> statusPlaylistObservableField = null;
        java.lang.CharSequence currentItemPlaylistText = null;
        androidx.databinding.ObservableInt statusIndexObservableField = null;
        java.util.List<fi.hs.android.common.api.audio.PlaylistItem> statusPlaylist = null;
        int statusIndexValue = 0;
        int colorWhiteColorWhite30 = 0;
        fi.hs.android.audio.databinding.AudioPlaylistControlPanelBindingImpl.OnClickListenerImpl handlersOnClickNextAndroidViewViewOnClickListener = null;

        // Runs when status changes, when either observable fires, or on a full rebind.
        if ((dirtyFlags & 0x47L) != 0) {


                if (status != null) {
                    // read status.playlistObservableField
                    statusPlaylistObservableField = status.getPlaylistObservableField();
                    // read status.indexObservableField
                    statusIndexObservableField = status.getIndexObservableField();
                }
            // Re-registering on each pass moves the listeners to the observables of a newly set
            // status.
            updateRegistration(0, statusPlaylistObservableField);
            updateRegistration(1, statusIndexObservableField);


                if (statusPlaylistObservableField != null) {
                    // read status.playlistObservableField.get()
                    statusPlaylist = statusPlaylistObservableField.get();
                }
                if (statusIndexObservableField != null) {
                    // read status.indexObservableField.get()
                    statusIndexValue = statusIndexObservableField.get();
                }


                // read status.getIndexObservableField().get() < (status.getPlaylistObservableField().get() != null ? status.getPlaylistObservableField().get().size() : 0) - 1
                statusIndexGetStatusPlaylistGetSize1 = statusIndexValue < (((statusPlaylist != null) ? statusPlaylist.size() : (0)) - 1);
            // 0x80 and 0x100 only record the chosen branch in the local copy.
            if ((dirtyFlags & 0x47L) != 0) {
                if(statusIndexGetStatusPlaylistGetSize1) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read status.getIndexObservableField().get() < (status.getPlaylistObservableField().get() != null ? status.getPlaylistObservableField().get().size() : 0) - 1 ? @color/white : @color/white30
                colorWhiteColorWhite30 = ((statusIndexGetStatusPlaylistGetSize1) ? (getColorFromResource(mboundView3, R.color.white)) : (getColorFromResource(mboundView3, R.color.white30)));
        }

        if ((dirtyFlags & 0x48L) != 0) {

                if (currentItem != null) {
                    // read currentItem.playlistText
                    currentItemPlaylistText = currentItem.getPlaylistText();
                }
        }

        if ((dirtyFlags & 0x50L) != 0) {

            // With null handlers the local listener stays null, so the next button's click
            // listener is cleared.
            if (handlers != null) {
                    // read (handlers)::onClickNext
                if(this.mHandlersOnClickNextAndroidViewViewOnClickListener == null) {
                    this.mHandlersOnClickNextAndroidViewViewOnClickListener = new OnClickListenerImpl();
                }
                handlersOnClickNextAndroidViewViewOnClickListener = this.mHandlersOnClickNextAndroidViewViewOnClickListener.setValue(handlers);
            }
        }
        if ((dirtyFlags & 0x44L) != 0) {

            // Status goes to the included button only when status changed or on a full rebind;
            // observable changes alone do not resend it.
            this.mboundView11.setStatus(status);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, currentItemPlaylistText);
        }
        if ((dirtyFlags & 0x50L) != 0) {

            this.mboundView11.setHandlers(handlers);
            this.mboundView3.setOnClickListener(handlersOnClickNextAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x47L) != 0) {

            // The button is disabled on the last item, so its click never reaches onClickNext
            // there.
            this.mboundView3.setEnabled(statusIndexGetStatusPlaylistGetSize1);
            // Image tint is only applied when the build SDK is 21 or higher; older builds keep the
            // enabled state without the color change.
            if(getBuildSdkInt() >= 21) { this.mboundView3.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(colorWhiteColorWhite30)); }
        }
        // Runs the included binding's pending updates after its status and handlers have been set
        // above.
        executeBindingsOn(mboundView11);
    }
    /**
     * Forwards clicks to the current handler's onClickNext.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        public fi.hs.android.common.api.audio.AudioServiceBindingHandler value;
        public OnClickListenerImpl setValue(fi.hs.android.common.api.audio.AudioServiceBindingHandler value) {
            this.value = value;
            // Returns null for a null handler, so callers set a null listener instead of one that
            // would call through a null value.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickNext(arg0); 
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
