/*
 * A bottom navigation bar that, while attached to a window, inflates one item view per menu entry
 * and rebuilds them whenever the theme or menu observable changes. Clicks update which item is
 * activated and notify a SelectionListener. The selected index is kept in a field and reapplied
 * after each rebuild through select. The subscription opens on attach and closes on detach, so
 * menu or theme changes made while detached show up only after the next attach.
 */
package fi.hs.android.bottomnavigation

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.fenravo.android.colorFromAttr
import com.fenravo.android.extensions.withTheme

import fi.hs.android.bottomnavigation.databinding.BottomNavigationItemBinding

import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import fi.fenravo.snap.app.R

class BottomNavigationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    var listener: SelectionListener? = null
    private var subscription: Subscription? = null
    private var menuItems: List<BottomNavigationItem> = emptyList()
    /**
     * -1 means nothing is selected yet; select and activate update it, and its value survives
     * rebuilds.
     */
    var selected = -1
        private set

    val themeObservable = mutableObservable<Int?>(null)
    var theme by themeObservable

    val menuObservable = mutableObservable<List<Item>>(listOf())
    var menu by menuObservable

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rebuild the items whenever the theme or the menu changes
        subscription = themeObservable
                .join(menuObservable, ::Pair)
                .runAndOnChangeOnMain { (theme, menu) ->
                    val themedContext = theme?.let { context.withTheme(it) } ?: context
                    // Old views must go first, because createBottomNavigationItem attaches each
                    // newly inflated item to this layout.
                    removeAllViews()
                    (parent as? ViewGroup)?.background = ColorDrawable(
                            themedContext.colorFromAttr(backgroundColorAttr)
                    )
                    menuItems = menu.mapIndexed { index, item ->
                        createBottomNavigationItem(themedContext, index, item)
                    }
                    // Reapplies the old selection to the new views; if the new menu is shorter, no
                    // item matches and none is activated.
                    select(selected)
                    invalidate()
                }
    }

    fun createBottomNavigationItem(context: Context, index: Int, item: Item): BottomNavigationItem {
        val binding: BottomNavigationItemBinding = BottomNavigationItemBinding.inflate(
                LayoutInflater.from(context),
                this,
                true
        )
        binding.item = item
        // The binding's layout_2 view is what menuItems stores and what the click handler compares
        // against.
        return binding.layout_2.apply {
            isSelectable = item.selectable
            setOnClickListener { view ->
                if (index == selected) {
                    listener?.onRefresh()
                } else {
                    // Non-selectable items still report onSelected but leave activation unchanged.
                    // For selectable items, each stored item is compared with the clicked view, so
                    // only that one is activated and selected becomes its index: with selected at
                    // 0, tapping index 2 activates item 2, sets selected to 2 and calls onSelected
                    // with index 2.
                    if (item.selectable) {
                        menuItems.forEachIndexed { itemIndex, bottomItem ->
                            activate(bottomItem, itemIndex, view == bottomItem)
                        }
                    }
                    listener?.onSelected(view, index)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Closing here stops rebuilds while the view is detached.
        subscription?.close()
        subscription = null
        super.onDetachedFromWindow()
    }

    val size
        get() = menuItems.size

    fun getItem(index: Int): View = menuItems[index]

    /**
     * Compares the item's text view content exactly and returns the first match, or null.
     */
    fun findItem(text: String): View? = menuItems.firstOrNull { it.text.text == text }

    fun setSelectionListener(listener: SelectionListener?) {
        this.listener = listener
    }

    fun select(selected: Int) {
        this.selected = selected
        menuItems.forEachIndexed { itemIndex, bottomItem ->
            bottomItem.apply {
                // Only selectable items can be activated, so passing a non-selectable index
                // deactivates every item while selected keeps that index.
                activate(this, itemIndex, isSelectable && itemIndex == selected)
            }
        }
    }

    fun activate(item: BottomNavigationItem, index: Int, activated: Boolean) {
        // Deactivating never resets selected; only an activation changes it.
        item.isActivated = activated
        if (activated) {
            selected = index
        }
    }

    interface SelectionListener {
        fun onSelected(view: View, index: Int)
        fun onRefresh()
    }

    data class Item(
            val title: String,
            val iconUrl: String,
            val activeIconUrl: String?,
            val selectable: Boolean
    )

    companion object {
        /**
         * Wraps two lambdas so callers can build a SelectionListener without declaring an object.
         */
        fun selectionListener(selectedListener: (View, Int) -> Unit, refreshListener: () -> Unit): SelectionListener = object : SelectionListener {
            override fun onSelected(view: View, index: Int) {
                selectedListener(view, index)
            }

            override fun onRefresh() {
                refreshListener()
            }
        }
    }
}

/**
 * The theme attribute the bar's background colour comes from.
 */
internal val backgroundColorAttr: Int = R.attr.colorSurface
