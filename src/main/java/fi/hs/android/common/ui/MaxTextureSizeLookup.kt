package fi.hs.android.common.ui

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

// Looks up the largest pbuffer width over all EGL configs of the default display.
internal object MaxTextureSizeLookup : () -> Int {

    override fun invoke(): Int {
        val egl = EGLContext.getEGL() as EGL10
        val disp = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)

        egl.eglInitialize(disp, IntArray(2))

        val config = IntArray(1)
        // A null array only writes the number of configs into config[0], which sizes the array
        // below.
        egl.eglGetConfigs(disp, null, 0, config)

        val configs = arrayOfNulls<EGLConfig>(config[0])
        egl.eglGetConfigs(disp, configs, config[0], config)

        val value = IntArray(1)
        val defaultSize = 0

        // With no configs maxOrNull is null and 0 is used, so the 2048 floor below decides.
        val maxSize = (0 until config[0])
            .map { configs[it] }
            .map {
                egl.eglGetConfigAttrib(disp, it, EGL10.EGL_MAX_PBUFFER_WIDTH, value)
                value[0]
            }
            .maxOrNull() ?: defaultSize

        egl.eglTerminate(disp)

        // Always say we can draw at least 2048px images/canvas.
        return maxOf(maxSize, 2048)
    }
}
