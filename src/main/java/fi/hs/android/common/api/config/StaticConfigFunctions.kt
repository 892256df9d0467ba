/*
 * Function wrappers over Context config properties, callable from Java as StaticConfigFunctions
 * methods that take the context first.
 */
@file:JvmName("StaticConfigFunctions")

package fi.hs.android.common.api.config

import android.content.Context

fun Context.getDefaultBackendFlavor(): BackendFlavor = defaultBackendFlavor

fun Context.getEndpoints(): Endpoints = endpoints

fun getBackendBaseUrls(context: Context): BackendBaseUrls = context.backendBaseUrls
