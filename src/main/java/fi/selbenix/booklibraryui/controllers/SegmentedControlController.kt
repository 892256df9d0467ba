/*
 * Makes a group of radio buttons behave as a segmented control. A click gives the clicked button
 * the checked font and every other segment the unchecked font, then passes the button to the
 * callback. The constructor loads both fonts, attaches the listeners, and checks and styles the
 * initial button.
 */
package fi.selbenix.booklibraryui.controllers

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.RadioButton
import androidx.core.content.res.ResourcesCompat
import fi.selbenix.booklibraryui.R

class SegmentedControlController(
    context: Context,
    private val segments: List<RadioButton>,
    initialCheckedRadioButton: RadioButton,
    onButtonChecked: (RadioButton) -> Unit
) {

    private val checkedFont: Typeface?
    private val uncheckedFont: Typeface?
    init {
        // A font that fails to load becomes null instead of throwing.
        checkedFont = try {
            ResourcesCompat.getFont(context, R.font.booklibraryui_segmented_control_checked)
        } catch (e: Exception) {
            null
        }
        uncheckedFont = try {
            ResourcesCompat.getFont(context, R.font.booklibraryui_segmented_control_unchecked)
        } catch (e: Exception) {
            null
        }
        segments.forEach { button ->
            button.setOnClickListener {
                setFonts(it)
                // Fonts change before the callback runs. The cast holds because listeners are
                // attached only to the segment RadioButtons.
                onButtonChecked.invoke(it as RadioButton)
            }
        }
        // Setting isChecked does not trigger the click listener, so the callback is not called for
        // the initial button.
        initialCheckedRadioButton.isChecked = true
        setFonts(initialCheckedRadioButton)
    }

    private fun setFonts(selectedButton: View) {
        // If either font is null, no typeface is changed and the buttons keep their current fonts.
        checkedFont?.let { checked ->
            uncheckedFont?.let { unchecked ->
                if (selectedButton !is RadioButton) return
                segments.forEach { button ->
                    if (button == selectedButton) {
                        button.typeface = checked
                    } else {
                        button.typeface = unchecked
                    }
                }
            }
        }
    }
}
