/*
 * Builds the ordered parts of an article layout by walking an XML resource and routing each tag,
 * by its dot-joined tag path, to a handler. Delegate and segment tags append a new Part to a
 * shared list. Item tags nested in them add ids to the part appended last. Include tags recurse
 * into another resource that appends to the same list, so all work depends on strict document
 * order.
 */
package fi.hs.android.article

import android.content.Context
import android.content.res.XmlResourceParser
import fi.hs.android.article.Part.Companion.addAllMustBeVisible
import fi.hs.android.article.Part.Companion.addAnyMustBeVisible
import fi.hs.android.common.api.model.Article
import kotlin.reflect.KClass
import org.xmlpull.v1.XmlPullParser

/**
 * The parts of one article layout, in order.
 */
class LayoutModelConfiguration(val parts: List<Part>)

/**
 * Fills an empty list from the XML resource whose id is the layout model's options config;
 * included files are inlined where their include tag stood.
 */
fun getLayoutModelConfiguration(context: Context, layoutModel: Article.LayoutModel): LayoutModelConfiguration {
  val parts: MutableList<Part> = mutableListOf()

  val config = layoutModel.getOptions().config
  getLayoutModelConfiguration(context, config, parts)

  return LayoutModelConfiguration(parts)
}

/**
 * Appends to the caller's list rather than returning one, so nested includes share it; use closes
 * the parser when parsing ends or a handler throws.
 */
fun getLayoutModelConfiguration(context: Context, layoutModelRes: Int, parts: MutableList<Part>) {
  context.resources
    .getXml(layoutModelRes)
    .use { xml -> xml.tags(
      mapOf<String, (XmlResourceParser) -> Unit>(
        "layoutModel.include" to { parser: XmlResourceParser ->
          include(context, parser, parts)
        },
        "layoutModel.delegate" to { parser: XmlResourceParser ->
          val array = context.resources.obtainAttributes(parser, R.styleable.layoutModel)
          // The Part is built inside try, so every lazy value the chosen constructor reads is
          // forced before finally recycles the typed array.
          val part = try {
            val delegate: String by lazy { array.getString(R.styleable.layoutModel_delegate) }
            val id = array.getResourceId(R.styleable.layoutModel_android_id, 0).takeUnless { it == 0 }
            // Lazy, so requireNotNull only runs when a Segment is built; a Delegate takes the
            // nullable id and may omit it, while a Segment without an id fails here.
            val idRes: Int by lazy { requireNotNull(id) }
            val marginTop = array.getDimensionPixelSize(R.styleable.layoutModel_marginTop, 0)
            val marginBottom = array.getDimensionPixelSize(R.styleable.layoutModel_marginBottom, 0)
            // The attribute holds a Visibility ordinal; when absent, 0 picks the first constant.
            val visibility = Part.Visibility.values()[array.getInt(R.styleable.layoutModel_visibility, 0)]

            val kind: KClass<out Part> = Part.Delegate::class
            when (kind) {
              Part.Delegate::class -> Part.Delegate(
                idRes = id,
                className = delegate,
                topMargin = marginTop,
                bottomMargin = marginBottom,
                visibility = visibility
              )
              Part.Segment::class -> Part.Segment(
                idRes = idRes,
                topMargin = marginTop,
                bottomMargin = marginBottom,
                visibility = visibility
              )
              else -> throw RuntimeException("Cannot happen")
            }
          } finally {
            array.recycle()
          }
          parts.add(part)
        },
        "layoutModel.segment" to { parser: XmlResourceParser ->
          val array = context.resources.obtainAttributes(parser, R.styleable.layoutModel)
          val part = try {
            val delegate: String by lazy { array.getString(R.styleable.layoutModel_delegate) }
            val id = array.getResourceId(R.styleable.layoutModel_android_id, 0).takeUnless { it == 0 }
            val idRes: Int by lazy { requireNotNull(id) }
            val marginTop = array.getDimensionPixelSize(R.styleable.layoutModel_marginTop, 0)
            val marginBottom = array.getDimensionPixelSize(R.styleable.layoutModel_marginBottom, 0)
            val visibility = Part.Visibility.values()[array.getInt(R.styleable.layoutModel_visibility, 0)]

            val kind: KClass<out Part> = Part.Segment::class
            when (kind) {
              Part.Delegate::class -> Part.Delegate(
                idRes = id,
                className = delegate,
                topMargin = marginTop,
                bottomMargin = marginBottom,
                visibility = visibility
              )
              Part.Segment::class -> Part.Segment(
                idRes = idRes,
                topMargin = marginTop,
                bottomMargin = marginBottom,
                visibility = visibility
              )
              else -> throw RuntimeException("Cannot happen")
            }
          } finally {
            array.recycle()
          }
          parts.add(part)
        },
        "layoutModel.delegate.anyMustBeVisible.item" to { parser: XmlResourceParser ->
          val item = parseItem(context, parser)
          // The last part is the enclosing delegate, whose start tag was handled first; with an
          // empty list the item is dropped.
          parts
            .lastOrNull()
            ?.addAnyMustBeVisible(item)
        },
        "layoutModel.delegate.allMustBeVisible.item" to { parser: XmlResourceParser ->
          val item = parseItem(context, parser)
          parts
            .lastOrNull()
            ?.addAllMustBeVisible(item)
        },
        "layoutModel.segment.anyMustBeVisible.item" to { parser: XmlResourceParser ->
          val item = parseItem(context, parser)
          parts
            .lastOrNull()
            ?.addAnyMustBeVisible(item)
        },
        "layoutModel.segment.allMustBeVisible.item" to { parser: XmlResourceParser ->
          val item = parseItem(context, parser)
          parts
            .lastOrNull()
            ?.addAllMustBeVisible(item)
        }
      )
    ) }
}

/**
 * Parses the resource named by the include tag into the same list; a missing reference throws, and
 * finally still recycles the array.
 */
fun include(
  context: Context,
  xml: XmlResourceParser,
  parts: MutableList<Part>
) {
  val array = context.resources.obtainAttributes(xml, R.styleable.include)
  try {
    val xmlId = array.getResourceId(R.styleable.include_xml, 0).takeUnless { it == 0 }
      ?: throw RuntimeException("xml attribute must be defined in include tag")

    getLayoutModelConfiguration(context, xmlId, parts)
  } finally {
    array.recycle()
  }
}

/**
 * Returns the item tag's id, throwing when it is absent or 0; the array is recycled either way.
 */
fun parseItem(context: Context, xml: XmlResourceParser): Int {
  val array = context.resources.obtainAttributes(xml, R.styleable.item)
  try {
    return array.getResourceId(R.styleable.item_android_id, 0).takeUnless { it == 0 }
      ?: throw RuntimeException("id attribute must be defined in item tag")
  } finally {
    array.recycle()
  }
}

/**
 * Handlers run while the parser sits on the matching start tag, so they can read that tag's
 * attributes; unmatched paths are skipped.
 */
fun XmlResourceParser.tags(tags: Map<String, (XmlResourceParser) -> Unit>) {
  for (tag in startTags()) {
    val handler = tags[tag] ?: continue
    handler(this)
  }
}

// Yields the dot-joined path of open tags at every start tag and text event.
fun XmlResourceParser.startTags(): Sequence<String> =
  generateSequence { next().takeIf { it != XmlPullParser.END_DOCUMENT } }
    .scan(emptyList<String>()) { tags, event ->
      when (event) {
        // For nested tags layoutModel, delegate, allMustBeVisible, item, the yielded paths are
        // layoutModel, layoutModel.delegate, layoutModel.delegate.allMustBeVisible and
        // layoutModel.delegate.allMustBeVisible.item.
        XmlPullParser.START_TAG -> tags + name
        // Drops any TEXT markers left by text events before removing the closing tag's name,
        // restoring the parent's path.
        XmlPullParser.END_TAG -> tags.dropLastWhile { it === "TEXT" }.dropLast(1)
        XmlPullParser.TEXT -> tags + "TEXT"
        else -> tags
      }
    }
    .filter { arrayOf(XmlPullParser.START_TAG, XmlPullParser.TEXT).contains(eventType) }
    .map { it.joinToString(".") }
