/*
 * Describes one styled element whose color, corner radius, size, position, visibility and tap
 * target are expression trees. It also carries nested container content, padding, shadow, data
 * bindings, a squeeze order and conditional position overrides. Only columnSpan, content, bindings
 * and squeezeOrder are declared non-null.
 */
package fi.selbenix.common.appconfig.n3k

import androidx.annotation.Keep

@Keep
data class StylingContentNode(
    val backgroundColor: ExpressionTreeNode?,
    val bindings: List<Map<String, ExpressionTreeNode>>,
    val cornerRadius: ExpressionTreeNode?,
    val columnSpan: ExpressionTreeNode,
    val content: ContainerContentNode,
    val float: FloatSide?,
    val height: ExpressionTreeNode?,
    val id: String?,
    val includeIf: ExpressionTreeNode?,
    val maxY: ExpressionTreeNode?,
    val minHeight: ExpressionTreeNode?,
    val padding: ElementPadding?,
    val positionSwitch: List<ConditionalPositionNode>?,
    val shadow: ElementShadow?,
    val squeezeOrder: List<String>,
    val tapTarget: ExpressionTreeNode?,
    val width: ExpressionTreeNode?,
    val x: ExpressionTreeNode?,
    val y: ExpressionTreeNode?,
) {

    /**
     * Pairs a required condition with replacement x and y expressions, either of which may be
     * null.
     */
    @Keep
    data class ConditionalPositionNode(

        /**
         * Whether this position applies
         */
        val condition: ExpressionTreeNode,

        /**
         * The element's new x position
         */
        val x: ExpressionTreeNode?,

        /**
         * The element's new y position
         */
        val y: ExpressionTreeNode?,
    )
}
