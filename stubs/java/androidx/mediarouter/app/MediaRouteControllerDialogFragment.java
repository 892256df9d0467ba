// Stand-in for androidx.mediarouter (not served by any registry here): only the members the Cast
// code calls. It knows no routes but the default (local) one, so nothing can be cast.
package androidx.mediarouter.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class MediaRouteControllerDialogFragment extends DialogFragment {
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteControllerDialog(context);
    }

    /** The activity the fragment is attached to. */
    public final FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return onCreateControllerDialog(requireContext(), savedInstanceState);
    }
}
