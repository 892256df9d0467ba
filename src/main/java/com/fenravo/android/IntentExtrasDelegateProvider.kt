package com.fenravo.android

import android.content.Intent

/**
 * Where [T] supports [Bundle] methods.
 */
class IntentExtrasDelegateProvider<T>(
    getter: (Intent, String) -> T,
    setter: (Intent, String, T) -> Unit,
    key: String?
): KeyValueDelegateProvider<Intent, T>(getter, setter, key)
