// Stand-in for androidx.mediarouter (not served by any registry here): only the members the Cast
// code calls. It knows no routes but the default (local) one, so nothing can be cast.
package androidx.mediarouter.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

/** Dialog that controls the route being cast to; it shows the view onCreateMediaControlView makes. */
public class MediaRouteControllerDialog extends AppCompatDialog {
    public MediaRouteControllerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = onCreateMediaControlView(savedInstanceState);
        if (view != null) setContentView(view);
    }

    public View onCreateMediaControlView(Bundle savedInstanceState) {
        return null;
    }

    public void setVolumeControlEnabled(boolean enable) {
    }
}
