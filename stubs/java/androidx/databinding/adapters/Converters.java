// Stand-in for the androidx data binding runtime (not served by any registry): written from the project's callers.
package androidx.databinding.adapters;

import android.content.res.ColorStateList;

/** Conversions the generated bindings apply to bound values. */
public class Converters {
    public static ColorStateList convertColorToColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
