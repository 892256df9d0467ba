/*
 * Holds text either as a resource id resolved against a Context or as a literal string, so the
 * lookup waits until a Context is given.
 */
package com.fenravo.android

import android.content.Context

sealed class StringDelegate {
    abstract fun value(context: Context): kotlin.String?

    class Res private constructor(private val res: Int?) : StringDelegate() {
        // A null id gives null without touching the context.
        override fun value(context: Context): kotlin.String? = res?.let { context.getString(it) }

        companion object {
            /**
             * The constructor is private, so instances come from these companion factories.
             */
            fun Int?.toStringDelegate(): StringDelegate = Res(this)

            @JvmName("create")
            fun toStringDelegate(res: Int?): StringDelegate = Res(res)
        }
    }

    class String private constructor(private val str: kotlin.String?) : StringDelegate() {
        override fun value(context: Context) = str

        companion object {
            fun kotlin.String?.toStringDelegate(): StringDelegate = String(this)
        }
    }
}
