/*
 * Maps each analytics user action to a standard ActionRef from the analytics kit, and exposes the
 * resolved ref and its string value.
 */
package fi.hs.android.common.api.analytics

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef

/**
 * User actions for analytics
 */
enum class Action(
    ref: ActionRef.StandardActionRef
) {
    /* Standard actions */
    Click(ActionRef.StandardActionRef.Click),
    Notif(ActionRef.StandardActionRef.Notif),
    Widget(ActionRef.StandardActionRef.Widget),
    SwipeRightArticle(ActionRef.StandardActionRef.SwipeRightArticle),
    SwipeLeftArticle(ActionRef.StandardActionRef.SwipeLeftArticle),
    SwipeRight(ActionRef.StandardActionRef.SwipeRight),
    SwipeLeft(ActionRef.StandardActionRef.SwipeLeft),
    SwipeRightCat(ActionRef.StandardActionRef.SwipeRightCat),
    SwipeLeftCat(ActionRef.StandardActionRef.SwipeLeftCat)
    ;

    /**
     * Runs once per enum constant when the enum initialises. The value getter then reads the
     * string from this instance on every access.
     */
    val actionRef: ActionRef = ActionRef.getInstance(ref)
    val value: String get() = actionRef.value
}
