/*
 * Turns off error reporting in a download-queue settings singleton through reflection, because the
 * setter is not public. First the singleton is loaded by class name and read from its INSTANCE
 * field, then the private boolean setter is looked up on that object's class and invoked. Failures
 * during lookup are wrapped in IllegalStateException. Failures thrown by the setter itself come
 * out as InvocationTargetException.
 */
package fi.selbenix.booklibraryui

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object UrlDownloadQueueSettingsPrivateApi {

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun setErrorReportingDisabledMethod(isDisabled: Boolean) {
        val instance = urlDownloadQueueSettingsInstance
        val method = getSetErrorReportingDisabledMethod(instance)
        method.invoke(instance, isDisabled)
    }

    fun getSetErrorReportingDisabledMethod(instance: Any): Method {
        return try {
            // getDeclaredMethod sees only methods declared on the instance's own class, not
            // inherited ones. The parameter must be the primitive boolean type.
            instance.javaClass.getDeclaredMethod(
                "setErrorReportingDisabled",
                Boolean::class.javaPrimitiveType
            )
                .apply { isAccessible = true }
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }

    val urlDownloadQueueSettingsInstance: Any
        get() {
            try {
                val urlDownloadQueueSettingsClass =
                    Class.forName("fi.selbenix.common.urldownload.UrlDownloadQueueSettings")
                val field = urlDownloadQueueSettingsClass.getField("INSTANCE")
                // The class must expose INSTANCE as an enum constant; any other public field named
                // INSTANCE is rejected.
                if (!field.isEnumConstant) {
                    throw IllegalStateException("INSTANCE is not enum constant")
                }
                field.isAccessible = true
                // INSTANCE is static, so the object passed to get is ignored.
                return field.get(urlDownloadQueueSettingsClass)!!
            } catch (e: Exception) {
                throw IllegalStateException(e)
            }
        }

}
