/*
 * Data-class key: equal theme, layout width and style type give equal keys.
 */
package fi.hs.android.news

import fi.hs.android.common.api.model.StyleType

data class StyleTypeDelegateKey(val themeRes: Int?, val layoutWidth: Int, val styleType: StyleType)
