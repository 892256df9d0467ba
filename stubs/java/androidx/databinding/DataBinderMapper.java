// Stand-in for the androidx data binding runtime (not served by any registry): written from the project's callers.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Turns an inflated layout into its binding. Generated mappers extend it, one a module. */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** The layout id of a root tag such as "layout/name_0", or 0 when this mapper does not know it. */
    public int getLayoutId(String tag) {
        return 0;
    }

    /** The name of a BR id, or null when this mapper does not know it. */
    public String convertBrIdToString(int id) {
        return null;
    }

    /** The mappers of the modules this module's layouts depend on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
