package fi.hs.android.common.ui

import fi.hs.android.common.R
import kotlin.reflect.KMutableProperty1

/**
 * Interface for handling custom state views added to [CustomStates] attr.
 */
interface CustomStateView {

    /**
     * Each flag changes drawable state only through its entry in STATES, so a new flag needs a
     * matching attribute there.
     */
    var stateChecked: Boolean
    var stateHighlight: Boolean
    var stateNegative: Boolean
    var stateSectionThemeBusiness: Boolean
    var stateSectionThemeFeature: Boolean
    var stateSectionThemeLifestyle: Boolean
    var stateSectionThemeLocal: Boolean
    var stateSectionThemeNews: Boolean

    /**
     * Number of custom states that are currently active.
     */
    val customStateExtraSpace: Int
        get() = STATES.entries.count { it.value(this) }

    /**
     * Attribute ids of the active flags in STATES insertion order, which buildMap keeps. Its size
     * always equals customStateExtraSpace.
     */
    val customStateArray: IntArray
        get() = STATES.entries.filter { it.value(this) }.map { it.key }.toIntArray()
}

/**
 * There should be 1-1 relation between a state drawable attribute and a state view.
 */
internal val STATES: Map<Int, KMutableProperty1<CustomStateView, Boolean>> = buildMap {
    set(R.attr.state_checked, CustomStateView::stateChecked)
    set(R.attr.state_highlight, CustomStateView::stateHighlight)
    set(R.attr.state_negative, CustomStateView::stateNegative)
    set(R.attr.state_section_theme_business, CustomStateView::stateSectionThemeBusiness)
    set(R.attr.state_section_theme_feature, CustomStateView::stateSectionThemeFeature)
    set(R.attr.state_section_theme_lifestyle, CustomStateView::stateSectionThemeLifestyle)
    set(R.attr.state_section_theme_local, CustomStateView::stateSectionThemeLocal)
    set(R.attr.state_section_theme_news, CustomStateView::stateSectionThemeNews)
}
