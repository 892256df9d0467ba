/*
 * Exposes the Context endpoints extension as a plain static function.
 */
@file:JvmName("EndpointsOf")

package fi.hs.android.common.api.config

import android.content.Context

fun getEndpoints(context: Context): Endpoints = context.endpoints
