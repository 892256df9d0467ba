/*
 * Turns three inputs into a flat list of TextView rows: the remote config, the login state and the
 * set of expanded section names. observable joins the three inputs into one State. update walks
 * that State's sections to build Row values and adds them through rowDelegate, which sets each
 * row's text, style and click handler. toggle and collapse write expandedObservable, which is one
 * of the joined inputs, so the next State carries the new expansion.
 */
package fi.hs.android.front

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.fenravo.android.FenravoApplication
import fi.fenravo.snap.app.R
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.RemoteConfig.Page
import fi.hs.android.recyclerviewsegment.Delegate
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable

/**
 * The end drawer of the front: the side-menu sections of the remote config (a named section opens
 * and closes on tap, an unnamed one is always open), a login row while the user is logged out,
 * and the settings row.
 */
class SideMenuSegment(
    application: FenravoApplication?,
    safe: Safe,
    remoteConfigComponent: Observable<RemoteConfig>,
    private val onMenuClick: (Page) -> Unit,
    private val onLoginClick: () -> Unit,
    private val onSettingsClick: () -> Unit,
) : Segment<SideMenuSegment.State>() {

    data class State(val sections: List<RemoteConfig.SideMenuSection>, val isLoggedIn: Boolean, val expanded: Set<String>)

    private sealed class Row(val text: String, val style: Int) {
        /**
         * Two spaces come before the arrow: a section named Sports shows "Sports  ▴" when open and
         * "Sports  ▾" when closed.
         */
        class Section(val name: String, expanded: Boolean) : Row(if (expanded) "$name  ▴" else "$name  ▾", android.graphics.Typeface.BOLD)
        /**
         * Indented pages get four leading spaces.
         */
        class PageRow(val page: Page, indent: Boolean) : Row(if (indent) "    ${page.name}" else page.name, android.graphics.Typeface.NORMAL)
        class Action(text: String, val onClick: () -> Unit) : Row(text, android.graphics.Typeface.BOLD)
    }

    /**
     * Expansion is keyed by section name, so two sections with the same name open and close
     * together.
     */
    private val expandedObservable = mutableObservable(emptySet<String>())

    override val observable: Observable<State> =
        remoteConfigComponent.join(safe.isLoggedInObservable, expandedObservable) { config, isLoggedIn, expanded ->
            State(config.sideMenu.sections, isLoggedIn, expanded)
        }

    private val rowDelegate = object : Delegate<Row, TextView>() {
        override fun createViewHolder(parent: ViewGroup, component: DataBindingComponent?): TextView =
            LayoutInflater.from(parent.context).inflate(R.layout.front_side_menu_item, parent, false) as TextView

        override fun onBind(holder: TextView, value: Row) {
            holder.text = value.text
            holder.setTypeface(null, value.style)
            // Each bind sets a new listener, replacing any listener the view had from an earlier
            // bind.
            holder.setOnClickListener {
                when (value) {
                    is Row.Section -> toggle(value.name)
                    is Row.PageRow -> onMenuClick(value.page)
                    is Row.Action -> value.onClick()
                }
            }
        }
    }

    override val update: SegmentTransaction.(State) -> Unit = { state ->
        val rows = mutableListOf<Row>()
        state.sections.forEach { section ->
            val name = section.name
            // A section without a name gets no header, and its pages always show, unindented.
            if (name.isNullOrEmpty()) {
                section.pages.forEach { rows += Row.PageRow(it, indent = false) }
            } else {
                // Example: take an unnamed section with page p1 and a News section with pages p2
                // and p3, with News expanded and the user logged out. The rows are then p1, "News
                // ▴", indented p2 and p3, the login row and the settings row.
                val expanded = name in state.expanded
                rows += Row.Section(name, expanded)
                if (expanded) section.pages.forEach { rows += Row.PageRow(it, indent = true) }
            }
        }
        val context = application
        if (!state.isLoggedIn && context != null) {
            // The login row needs both a logged-out user and a non-null application; with a null
            // application, neither action row appears.
            rows += Row.Action(context.getString(R.string.front_side_menu_login), onLoginClick)
        }
        if (context != null) {
            rows += Row.Action(context.getString(R.string.front_side_menu_settings), onSettingsClick)
        }
        addAll(rowDelegate, rows)
    }

    private fun toggle(name: String) {
        val expanded = expandedObservable.value
        // Builds a new set instead of changing the old one, so the observable receives a different
        // value; toggling Sports twice leaves it closed.
        expandedObservable.value = if (name in expanded) expanded - name else expanded + name
    }

    /**
     * Closes every open section, for when the drawer closes.
     */
    fun collapse() {
        expandedObservable.value = emptySet()
    }
}
