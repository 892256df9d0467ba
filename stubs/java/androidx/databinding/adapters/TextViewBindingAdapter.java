// Stand-in for the androidx data binding runtime (not served by any registry): written from the project's callers.
package androidx.databinding.adapters;

import android.text.Spanned;
import android.widget.TextView;

/** Binding adapter for android:text. */
public class TextViewBindingAdapter {
    /** Sets the text unless the view already shows the same text, so the cursor and layout stay. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        if (text instanceof Spanned) {
            if (text.equals(oldText)) {
                return;
            }
        } else if (text != null && !(oldText instanceof Spanned) && text.toString().contentEquals(oldText)) {
            return;
        }
        view.setText(text);
    }
}
