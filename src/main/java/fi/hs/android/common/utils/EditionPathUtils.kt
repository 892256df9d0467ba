/*
 * Places each edition's files in a folder named by its id value, under "editions" in the app files
 * directory.
 */
package fi.hs.android.common.utils

import android.content.Context

import com.fenravo.android.extensions.plus

import fi.hs.android.common.api.EditionId

import java.io.File

val Context.editionsBaseDir: File get() = filesDir + "editions"

fun Context.editionDir(editionId: EditionId) = editionsBaseDir + editionId.value
