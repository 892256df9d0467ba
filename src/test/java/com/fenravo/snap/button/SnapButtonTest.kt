/*
 * Checks that SnapButton shows its checked state and its stateNegative flag in drawableState, and
 * that clearing the checked state leaves the negative state in place.
 */
package com.fenravo.snap.button

import org.robolectric.RuntimeEnvironment
import fi.hs.android.common.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SnapButtonTest {

    @Test
    fun toggleAndCustomStatesReachTheDrawableState() {
        val button = SnapButton(RuntimeEnvironment.getApplication())
        assertFalse(R.attr.state_checked in button.drawableState)

        button.toggle()
        assertTrue(button.isChecked)
        assertTrue(R.attr.state_checked in button.drawableState)

        // The test calls refreshDrawableState after setting stateNegative, while after toggle and
        // isChecked it reads drawableState with no such call.
        button.stateNegative = true
        button.refreshDrawableState()
        assertTrue(R.attr.state_negative in button.drawableState)

        button.isChecked = false
        assertFalse(R.attr.state_checked in button.drawableState)
        assertTrue(R.attr.state_negative in button.drawableState)
    }
}
