package fi.hs.android.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import fi.hs.android.common.api.providers.NativeDialogConfiguration
import fi.hs.android.common.ui.dialog.alertDialogBuilder

/**
 * A dialog listing the items with the selected one checked; picking an item calls back with its
 * index and closes the dialog. The dialog is not shown yet.
 */
internal fun createSingleChoiceDialog(
    context: Context,
    title: String,
    items: List<String>,
    selectedIndex: Int,
    callback: (Int) -> Unit
): Dialog = context.alertDialogBuilder {
    setTitle(title)
        .setSingleChoiceItems(items.toTypedArray(), selectedIndex) { dialog, which ->
            callback(which)
            dialog.dismiss()
        }
}

/**
 * Builds the dialog of a native configuration: its texts, a button for each of its buttons (each
 * closes the dialog and runs its action) and the close action.
 */
internal fun createNativeDialog(
    context: Context,
    configuration: NativeDialogConfiguration,
    bindingDelegateFactory: (LayoutInflater) -> NativeDialogBindingDelegate,
    buttonDelegateFactory: (LayoutInflater) -> ButtonBindingDelegate,
    callback: (Dialog) -> Unit
) {
    val inflater = LayoutInflater.from(context)
    val dialog = Dialog(context)
    val binding = bindingDelegateFactory(inflater)
    binding.setData(configuration)
    configuration.buttons.forEach { button ->
        buttonDelegateFactory(inflater).apply {
            setText(button.text)
            setDefaultLook(button.isDefault)
            setClickListener { view ->
                dialog.dismiss()
                button.onClick(view)
            }
            binding.addButton(root)
        }
    }
    binding.setDismissListener { view ->
        dialog.dismiss()
        configuration.onDismiss(view)
    }
    dialog.setContentView(binding.root)
    callback(dialog)
}

/**
 * The factory of the delegates made by the given constructor.
 */
internal fun <T : BindingDelegate> bindingDelegateFactory(create: (LayoutInflater) -> T): (LayoutInflater) -> T =
    { inflater -> create(inflater) }

/**
 * The native dialog views of a layout with a title, a message, a button row and, optionally, a
 * close button.
 */
internal open class LayoutDialogBindingDelegate(inflater: LayoutInflater, @LayoutRes layout: Int) :
    NativeDialogBindingDelegate {

    override val root: View = inflater.inflate(layout, null, false)
    private val title: TextView = root.findViewById(R.id.dialogTitle)
    private val message: TextView = root.findViewById(R.id.dialogMessage)
    private val buttons: ViewGroup = root.findViewById(R.id.dialogButtons)
    private val close: View? = root.findViewById(R.id.dialogClose)

    override fun setData(data: NativeDialogConfiguration) {
        title.text = data.headerText(root.context)
        val description = data.descriptionText(root.context)
        message.text = description
        message.visibility = if (description == null) View.GONE else View.VISIBLE
    }

    override fun addButton(view: View) {
        buttons.addView(view)
    }

    override fun setDismissListener(listener: View.OnClickListener) {
        close?.setOnClickListener(listener)
    }
}

/**
 * A dialog button of a layout whose root is a TextView; the default button is bold.
 */
internal open class LayoutButtonDelegate(inflater: LayoutInflater, @LayoutRes layout: Int) : ButtonBindingDelegate {

    override val root: View = inflater.inflate(layout, null, false)
    private val button = root as TextView

    override fun setText(text: (Context) -> String) {
        button.text = text(root.context)
    }

    override fun setClickListener(listener: View.OnClickListener) {
        button.setOnClickListener(listener)
    }

    override fun setDefaultLook(defaultLook: Boolean) {
        button.setTypeface(null, if (defaultLook) Typeface.BOLD else Typeface.NORMAL)
    }
}

internal class BottomDialogBindingDelegate(inflater: LayoutInflater) :
    LayoutDialogBindingDelegate(inflater, R.layout.dialogs_bottom_dialog)

internal class BottomDialogButtonDelegate(inflater: LayoutInflater) :
    LayoutButtonDelegate(inflater, R.layout.dialogs_bottom_dialog_button)

internal class DefaultDialogBindingDelegate(inflater: LayoutInflater) :
    LayoutDialogBindingDelegate(inflater, R.layout.dialogs_default)

internal class DefaultDialogButtonDelegate(inflater: LayoutInflater) :
    LayoutButtonDelegate(inflater, R.layout.dialogs_button)
