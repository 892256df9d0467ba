/*
 * Builds the rows of a settings list: each extension on SegmentTransaction packs its arguments
 * into a data object and adds it with one of the binding delegates declared here, which inflate a
 * row layout and assign the data to the binding. Observable arguments go through primitive() or
 * observableField() before binding. Dialog and text settings reuse addSetting and supply a click
 * handler that opens an alert dialog, whose choice or OK button writes back to a MutableObservable
 * or a callback. The stringOrRes extensions let a value be a literal string or a string resource,
 * resolved only once a Context is at hand.
 */
package fi.hs.android.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import com.fenravo.android.StringDelegate
import com.fenravo.android.extensions.activity
import fi.hs.android.common.ui.dialog.alertDialogBuilder
import fi.hs.android.common.ui.dialog.setPositiveButtonSnap
import fi.hs.android.common.ui.dialog.snapDismiss
import fi.hs.android.common.ui.dialog.snapShow
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment.SegmentTransaction
import fi.hs.android.settings.databinding.SettingsItemEmptyBinding
import fi.hs.android.settings.databinding.SettingsItemHeaderBinding
import fi.hs.android.settings.databinding.SettingsItemInfoBinding
import fi.hs.android.settings.databinding.SettingsItemLinkBinding
import fi.hs.android.settings.databinding.SettingsItemLogOutBinding
import fi.hs.android.settings.databinding.SettingsItemPublisherBinding
import fi.hs.android.settings.databinding.SettingsItemSettingBinding
import fi.hs.android.settings.databinding.SettingsItemSwitchBinding
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.primitive
import info.ljungqvist.yaol.immutableObservable

/**
 * Signature of every row click handler in this file; it receives the clicked view, from which
 * handlers take the Context or activity.
 */
typealias VoidClickListener = (view: View) -> Unit

val headerDelegate = BindingDelegate.create<HeaderData, SettingsItemHeaderBinding>(
    SettingsItemHeaderBinding::inflate,
    { binding, data -> binding.data = data }
)

/**
 * The bind lambda ignores both binding and item, so whatever String is added is never read.
 */
val emptyDelegate = BindingDelegate.create<String, SettingsItemEmptyBinding>(
    SettingsItemEmptyBinding::inflate,
    { _, _ -> }
)

val linkDelegate = BindingDelegate.create<LinkData, SettingsItemLinkBinding>(
    SettingsItemLinkBinding::inflate,
    { binding, data -> binding.data = data }
)

val settingDelegate = BindingDelegate.create<SettingData, SettingsItemSettingBinding>(
    SettingsItemSettingBinding::inflate,
    { binding, data -> binding.data = data }
)

val switchDelegate = BindingDelegate.create<SwitchData, SettingsItemSwitchBinding>(
    SettingsItemSwitchBinding::inflate,
    { binding, data -> binding.data = data }
)

val logOutDelegate = BindingDelegate.create<LogOutData, SettingsItemLogOutBinding>(
    SettingsItemLogOutBinding::inflate,
    { binding, data -> binding.data = data }
)

val infoDelegate = BindingDelegate.create<InfoData, SettingsItemInfoBinding>(
    SettingsItemInfoBinding::inflate,
    { binding, data -> binding.data = data }
)

/**
 * Unlike the other delegates, this one is created without a bind lambda, so no data is assigned to
 * the publisher binding.
 */
val publisherDelegate = BindingDelegate.create<SettingsItemPublisherBinding>(
    SettingsItemPublisherBinding::inflate
)

/**
 * Shared always-true observable used as the default for every visible and enabled parameter.
 */
val observableFieldTrue: Observable<Boolean> = immutableObservable(true)

/**
 * A literal string becomes a function that ignores its Context and returns the string itself.
 */
val String.stringOrRes: (Context) -> String get() = { this@stringOrRes }
/**
 * A resource id becomes a function that looks up the text with getString when called, so
 * resolution waits until a Context exists.
 */
val Int.stringOrRes: (Context) -> String get() = { it.getString(this@stringOrRes) }
/**
 * Maps each emitted string to a Context function, so a changing plain string can feed a setting's
 * value.
 */
val Observable<String>.stringOrRes: Observable<(Context) -> String> get() =
    this.map { it.stringOrRes }

fun SegmentTransaction.addHeader(@StringRes title: Int) {
    add(headerDelegate, HeaderData(title))
}

fun SegmentTransaction.addEmpty() {
    add(emptyDelegate, "")
}

/**
 * The text resource id is observable and passed through primitive(), so the link can follow
 * changes to it; the description stays fixed.
 */
fun SegmentTransaction.addLink(@StringRes text: Observable<Int>, @StringRes description: Int?, onClick: VoidClickListener) {
    add(linkDelegate, LinkData(text.primitive(), description, onClick))
}

fun SegmentTransaction.addLink(@StringRes text: Int, @StringRes description: Int? = null, onClick: VoidClickListener) {
    addLink(immutableObservable(text), description, onClick)
}

fun SegmentTransaction.addUrlLink(@StringRes text: Int, @StringRes description: Int?, url: (view: View) -> String) {
    // The URL is computed at click time from the clicked view; if view.activity is null, the click
    // does nothing.
    addLink(text, description) { view -> view.activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url(view)))) }
}

fun SegmentTransaction.addSetting(
    @StringRes title: Int,
    description: Int? = null,
    value: Observable<((Context) -> String)?>,
    visible: Observable<Boolean> = observableFieldTrue,
    enabled: Observable<Boolean> = observableFieldTrue,
    @StringRes extraText: Int? = null,
    @StringRes extraHref: Int? = null,
    onClick: VoidClickListener
) {
    // Wraps the fixed description in an immutable observable and delegates to the
    // observable-description overload.
    addSetting(title, immutableObservable(description), value, visible, enabled, extraText, extraHref, onClick)
}

fun SegmentTransaction.addSetting(
    @StringRes title: Int,
    descriptionObservable: Observable<Int?>,
    value: Observable<((Context) -> String)?>,
    visible: Observable<Boolean> = observableFieldTrue,
    enabled: Observable<Boolean> = observableFieldTrue,
    @StringRes extraText: Int? = null,
    @StringRes extraHref: Int? = null,
    onClick: VoidClickListener
) {
    // Description and value go through observableField() and visible through primitive(), while
    // enabled is handed to SettingData as the Observable itself.
    add(
            settingDelegate,
            SettingData(
                    label = title,
                    description = descriptionObservable.observableField(),
                    extraText = extraText,
                    extraHref = extraHref,
                    value = value.observableField(),
                    visible = visible.primitive(),
                    enabled = enabled,
                    onClick = onClick
            )
    )
}

fun <T> SegmentTransaction.addDialogSetting(
    @StringRes title: Int,
    description: Int? = null,
    value: MutableObservable<T>,
    values: List<DialogData<T>>,
    visible: Observable<Boolean> = observableFieldTrue,
    enabled: Observable<Boolean> = observableFieldTrue,
    @StringRes extraText: Int? = null,
    onChangeCallback: (T) -> Unit = {}
) {
    addDialogSetting(title, immutableObservable(description), value, values, visible, enabled, extraText, onChangeCallback)
}

fun <T> SegmentTransaction.addDialogSetting(
    @StringRes label: Int,
    description: Observable<Int?>,
    value: MutableObservable<T>,
    values: List<DialogData<T>>,
    visible: Observable<Boolean> = observableFieldTrue,
    enabled: Observable<Boolean> = observableFieldTrue,
    @StringRes extraText: Int? = null,
    onChangeCallback: (T) -> Unit = {}
) {
    // The row shows the label of the first DialogData whose setting equals the current value; for
    // example, with settings A and B and value B it shows B's label, and if nothing matches it
    // shows null.
    addSetting(
        title = label,
        descriptionObservable = description,
        value = value.map { selected ->
            values.firstOrNull { it.setting == selected }?.label
        },
        visible = visible,
        enabled = enabled,
        extraText = extraText,
        onClick = { view ->
            val context = view.context
            alertDialogBuilder(context) {
                setTitle(label)
                // The preselected index comes from indexOfFirst, which is -1 when the current
                // value is not in the list, and AlertDialog then checks no item.
                setSingleChoiceItems(
                    values.map { it.description(context) }.toTypedArray(),
                    values.indexOfFirst { it.setting == value.value }
                ) { d, which ->
                    values.getOrNull(which)?.let { data ->
                        val setting = data.setting
                        // Writing and notifying only when the choice differs means picking the
                        // already-selected item fires no callback.
                        if (value.value != setting) {
                            value.value = setting
                            onChangeCallback(setting)
                        }
                    }
                    // The dialog is dismissed after every tap, even if which has no matching
                    // entry.
                    d.snapDismiss()
                }
            }.snapShow()
        }
    )
}

fun SegmentTransaction.addTextSetting(
    @StringRes title: Int,
    description: Int? = null,
    value: Observable<(Context) -> String>,
    editValue: Observable<(Context) -> String> = value,
    visible: Observable<Boolean> = observableFieldTrue,
    enabled: Observable<Boolean> = observableFieldTrue,
    @StringRes extraText: Int? = null,
    inputType: Int = InputType.TYPE_CLASS_TEXT,
    onChangeCallback: (String) -> Unit = {}
) {
    addTextSetting(title, immutableObservable(description), value, editValue, visible, enabled, extraText, inputType, onChangeCallback)
}

fun SegmentTransaction.addTextSetting(
    @StringRes label: Int,
    description: Observable<Int?>,
    value: Observable<(Context) -> String>,
    editValue: Observable<(Context) -> String>,
    visible: Observable<Boolean>,
    enabled: Observable<Boolean>,
    @StringRes extraText: Int?,
    inputType: Int,
    onChangeCallback: (String) -> Unit
) {
    addSetting(
        title = label,
        descriptionObservable = description,
        value = value,
        visible = visible,
        enabled = enabled,
        extraText = extraText,
        onClick = { view ->
            val context = view.context
            val editText = AppCompatEditText(context).apply {
                // this is needed because the inputType parameter shadows the EditText property.
                this.inputType = inputType
                // The field is pre-filled from editValue, which defaults to value, resolved with
                // the dialog's Context at click time.
                setText(editValue.value(context))
                // FrameLayout params match the FrameLayout the field is placed in below; margins
                // are set on the left, top and right only.
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    val margin = context.resources.getDimensionPixelSize(R.dimen.settings_alert_edit_text_margin)
                    leftMargin = margin
                    topMargin = margin
                    rightMargin = margin
                }
            }

            alertDialogBuilder(context) {
                setTitle(label)
                // Wrapping the field in a FrameLayout gives its layout params and margins a parent
                // to apply to inside the dialog.
                setView(FrameLayout(context).apply {
                    addView(editText)
                })
                // Only onChangeCallback receives the entered text; no observable is written here,
                // so the shown value changes only if the callback updates it.
                setPositiveButtonSnap(R.string.generic_ok_label) { _, _ ->
                    onChangeCallback(editText.text.toString())
                }
            }.snapShow()
        }
    )
}

/**
 * By default a click inverts the MutableObservable, e.g. true becomes false, and the switch
 * reflects it through primitive().
 */
fun SegmentTransaction.addSwitch(
    @StringRes title: Int,
    @StringRes description: Int?,
    value: MutableObservable<Boolean>,
    visible: Observable<Boolean> = observableFieldTrue,
    @StringRes extraText: Int? = null,
    extraHref: StringDelegate = StringDelegate.Res.toStringDelegate(null),
    onClick: VoidClickListener = { value.value = !value.value }
) {
    add(
            switchDelegate,
            SwitchData(title, description, extraText, extraHref, value.primitive(), visible.primitive(), onClick)
    )
}

/**
 * Read-only variant: value is a plain Observable and every parameter is required, so the caller's
 * onClick decides what a tap does.
 */
fun SegmentTransaction.addSwitch(
        @StringRes title: Int,
        @StringRes description: Int?,
        value: Observable<Boolean>,
        visible: Observable<Boolean>,
        @StringRes extraText: Int?,
        extraHref: StringDelegate,
        onClick: VoidClickListener
) {
    add(
            switchDelegate,
            SwitchData(title, description, extraText, extraHref, value.primitive(), visible.primitive(), onClick)
    )
}

fun SegmentTransaction.addLogOut(
    value: Observable<String?>,
    onClick: VoidClickListener
) {
    // The log-out text may be null and is bound through observableField() so the row follows its
    // changes.
    add(
        logOutDelegate,
        LogOutData(
            value.observableField(),
            onClick
        )
    )
}

/**
 * InfoData takes extraText and extraHref before value and visible, an order that differs from this
 * function's parameters.
 */
fun SegmentTransaction.addInfo(@StringRes title: Int, @StringRes description: Int? = null, value: Observable<String?> = immutableObservable(null), visible: Observable<Boolean> = observableFieldTrue, @StringRes extraText: Int? = null, @StringRes extraHref: Int? = null) {
    add(
        infoDelegate,
        InfoData(title, description, extraText, extraHref, value.observableField(), visible.primitive())
    )
}

fun SegmentTransaction.addPublisher() {
    add(
        publisherDelegate,
        0
    )
}
