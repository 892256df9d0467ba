package com.fenravo.android

import android.content.Intent

/**
 * Where [T] supports [Bundle] methods and can be null.
 */
class IntentExtrasDelegateProviderOpt<T>(
    getter: (Intent, String) -> T?,
    setter: (Intent, String, T?) -> Unit,
    key: String?
): KeyValueDelegateProvider<Intent, T?>(getter, setter, key)
