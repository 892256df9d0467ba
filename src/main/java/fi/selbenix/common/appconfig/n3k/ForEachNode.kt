/*
 * Holds a content node, an optional includeIf expression and a source expression.
 */
package fi.selbenix.common.appconfig.n3k

public data class ForEachNode(
    val content: ContainerContentNode,
    val includeIf: ExpressionTreeNode?,
    val source: ExpressionTreeNode,
)
