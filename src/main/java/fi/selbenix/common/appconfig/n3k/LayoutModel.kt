/*
 * Enums marked with @SerializedName map JSON tokens onto constants, such as "%" to PERCENT and
 * "&&" to AND. @Keep stops shrinking from removing or renaming the classes that reflection reads.
 * Each sealed class stands for one JSON value that can take several shapes. Being abstract and
 * carrying no Gson annotations, sealed classes cannot be built by Gson's reflective reading, so
 * custom code must choose their subclass.
 */
package fi.selbenix.common.appconfig.n3k

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

// The model of an n3k layout specification, as its deserializers read it. Classes whose values
// nothing reads yet are kept as types only.

@Keep
data class LayoutSpecification(
    val isEnabled: Boolean,
    val articleLayouts: List<ItemLayout>,
    val fragmentLayouts: List<FragmentLayout>,
    val ignoreArticles: ExpressionTreeNode?,
    val titleLayouts: List<ItemLayout>,
    val bannerLayouts: List<ItemLayout>,
    val colors: List<LayoutColor>,
    val fonts: List<FontFamily>,
    val textStyles: Map<String, TextStyle>,
    val conditionalDateFormats: Map<String, List<ConditionalDateFormat>>?,
    val screenLayouts: List<ScreenLayout>,
    val bindings: List<ConditionalBindings>,
    val layoutModifiers: LayoutModifiers?,
    val templates: List<Map<String, Template>>,
)

/**
 * With no fields, Gson builds these from a JSON object and skips every key in it.
 */
@Keep class ItemLayout
@Keep class FragmentLayout
@Keep class LayoutColor
@Keep class FontFamily
@Keep class TextStyle
@Keep class ConditionalDateFormat
@Keep class ScreenLayout
@Keep class ConditionalBindings
@Keep class LayoutModifiers
@Keep class Template
@Keep class TextStyleTemplate
@Keep class ColorVariants
@Keep class ContainerContentNode
@Keep class TextNode
@Keep class FragmentNode
@Keep class ImageNode
@Keep class RectangleNode
@Keep class ElementShadow
@Keep class ScreenColumns

@Keep
enum class FloatSide {
    @SerializedName("left") LEFT,
    @SerializedName("right") RIGHT,
}

@Keep
enum class SizeUnit {
    @SerializedName("pt") POINTS,
    @SerializedName("%") PERCENT,
}

enum class TextSide {
    LEFT,
    CENTER,
    RIGHT,
}

@Keep
enum class ExpressionOperator {
    /**
     * Every operator here is binary, because each Operation holds exactly two operands.
     */
    @SerializedName("+") ADD,
    @SerializedName("-") SUBTRACT,
    @SerializedName("*") MULTIPLY,
    @SerializedName("/") DIVIDE,
    @SerializedName("==") EQUAL,
    @SerializedName("!=") NOT_EQUAL,
    @SerializedName("<") LESS_THAN,
    @SerializedName(">") GREATER_THAN,
    @SerializedName("&&") AND,
    @SerializedName("||") OR,
}

/** A value of the layout language: a literal or variable ("atom"), or an operation on two values. */
sealed class ExpressionTreeNode {
    @Keep
    data class Atom(val atom: JsonElement?) : ExpressionTreeNode()

    /**
     * Nesting gives longer expressions, such as Operation(AND, Operation(EQUAL, x, y), z).
     */
    data class Operation(val operator: ExpressionOperator, val first: ExpressionTreeNode, val second: ExpressionTreeNode) : ExpressionTreeNode()
}

/**
 * A color is given either inline as variants or as a list of reference strings.
 */
sealed class ColorVariantsOrReference {
    data class Value(val variants: ColorVariants) : ColorVariantsOrReference()
    data class Ref(val references: List<String>) : ColorVariantsOrReference()
}

/**
 * Either a fixed size, such as Value(50.0, PERCENT), or an expression whose result supplies it.
 */
sealed class ParsedPadding {
    data class Value(val amount: Double, val unit: SizeUnit) : ParsedPadding()
    data class Expression(val expression: ExpressionTreeNode) : ParsedPadding()
}

/**
 * The three forms take one value for every side, a vertical and horizontal pair, or four values in
 * top, right, bottom, left order.
 */
sealed class ElementPadding {
    data class Single(val padding: ParsedPadding) : ElementPadding()
    data class Directional(val vertical: ParsedPadding, val horizontal: ParsedPadding) : ElementPadding()
    data class AllSides(val top: ParsedPadding, val right: ParsedPadding, val bottom: ParsedPadding, val left: ParsedPadding) : ElementPadding()
}

sealed class TemplateBody {
    data class Expression(val expression: ExpressionTreeNode) : TemplateBody()
    data class TextStyle(val textStyle: TextStyleTemplate) : TemplateBody()
}

sealed class LayoutNode {
    data class StylingContent(val content: StylingContentNode) : LayoutNode()
    data class ContainerContent(val content: ContainerContentNode) : LayoutNode()
    data class Text(val text: TextNode) : LayoutNode()
    data class ForEach(val forEach: ForEachNode) : LayoutNode()
    data class Fragment(val fragment: FragmentNode) : LayoutNode()
    data class Image(val image: ImageNode) : LayoutNode()
    data class Rectangle(val rectangle: RectangleNode) : LayoutNode()
    /**
     * An object, because a spacer carries no data; every other kind wraps exactly one node.
     */
    object Spacer : LayoutNode()
}
