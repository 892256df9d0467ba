package testing

import android.os.Looper
import java.lang.reflect.Proxy
import org.robolectric.Shadows.shadowOf

/** An interface whose calls are answered by name (getter names as Java sees them); anything else answers null. */
inline fun <reified T : Any> fake(vararg answers: Pair<String, Any?>): T {
    val byName = answers.toMap()
    return fakeBy { name, _ -> byName[name] }
}

/** An interface whose calls are answered by [answer] from the method name and arguments. */
inline fun <reified T : Any> fakeBy(crossinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        when (method.name) {
            "equals" -> proxy === args?.get(0)
            "hashCode" -> System.identityHashCode(proxy)
            "toString" -> "fake ${T::class.java.simpleName}"
            else -> answer(method.name, args ?: arrayOf())
        }
    } as T

/** Runs the main looper and waits (up to 15 s) until the condition holds. */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
