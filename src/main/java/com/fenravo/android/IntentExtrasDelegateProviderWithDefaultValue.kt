package com.fenravo.android

import android.content.Intent

  /**
   * Where [T] supports [Bundle] methods.
   */
  class IntentExtrasDelegateProviderWithDefaultValue<T>(
      private val default: T,
      getter: (Intent, String, T) -> T?,
      setter: (Intent, String, T) -> Unit,
      key: String?
  ): KeyValueDelegateProvider<Intent, T>({ key: String -> getter(this, key, default) ?: default }, setter, key)
