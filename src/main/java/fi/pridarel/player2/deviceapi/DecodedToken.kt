package fi.pridarel.player2.deviceapi

import androidx.annotation.Keep

/** Referenced as a type only; no caller reads its fields. */
@Keep
class DecodedToken
