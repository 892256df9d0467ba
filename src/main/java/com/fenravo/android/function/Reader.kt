package com.fenravo.android.function

import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * An implementation of the reader monad.
 *
 * A reader monad is a wrapper for functions that have a context. The reader monad applies the
 * context automatically (so you can build chains of functions that use the context), which means
 * the initial function becomes a function accepting a single context of type [C] and returning a
 * value of type [A] - for Reader monads, that initial function is called [use].
 *
 * Reader monads implement the invoke function. When using invoke, you get the result of passing the
 * context into [use], and returning the result.
 */
open class Reader<C, A>(
    val use: (C) -> A
) : (C) -> A {
    /**
     * Call the reader monad with the context, returns the result of the function.
     */
    override fun invoke(context: C) = use(context)

    /**
     * Logs an error and returns the default string representation of this object.
     *
     * If you somehow run into this, you've either done something very unexpected (like try and
     * turn a monad into a String), or you don't know how to reader correctly. Kotlin is pretty
     * good at figuring out types.
     */
    override fun toString(): String {
        // Logs every call so that printing a reader, which only shows the object identity and
        // never runs [use], is noticed.
        logger.error { "Calling toString() on a ${this::class}" }
        return super.toString()
    }

    /**
     * [pure] ignores the context it is given, so every invocation returns the same [value]
     * instance.
     */
    companion object {
        /**
         * Create a monad that returns [value].
         *
         * This function expects two generics - the type of the wrapped value [value] must be the
         * same, but the Context [C] has to be declared. Note that the context type is used only
         * in the generic - its not used in the reader.
         */
        fun <C, A> pure(value: A): Reader<C, A> = Reader<C, A> { value }
    }
}
