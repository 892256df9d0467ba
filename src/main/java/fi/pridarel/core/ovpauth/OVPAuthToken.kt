/*
 * Wraps a raw JWT string and answers entitlement and role questions by decoding it again on every
 * call. Each reader turns any decoding or claim-conversion exception into a neutral result (false,
 * an empty list or an empty string), so a blank or malformed token acts like a user with no
 * rights. Equality depends on the token string alone.
 */
package fi.pridarel.core.ovpauth

import androidx.annotation.Keep
import com.auth0.android.jwt.JWT
import com.google.gson.JsonObject

@Keep
open class OVPAuthToken(val token: String) {

    companion object {
        fun getEmptyToken() = OVPAuthToken("")
    }

    /**
     * The token still counts as valid for up to 60 seconds past its expiry, because isExpired is
     * given that leeway; a blank or malformed token is invalid.
     */
    open fun isValid(): Boolean {
        return try {
            val jwt = JWT(token)
            !jwt.isExpired(60L)
        } catch (_: Exception) {
            false
        }
    }

    fun getEntitlements(): List<String> {
        return try {
            val jwt = JWT(token)
            // The ent claim is read as a list of objects. Entries without a product field are
            // skipped, but any conversion failure discards the whole list.
            val jwtEntitlements = jwt.getClaim("ent").asList(JsonObject::class.java)
            val entitlements = mutableListOf<String>()
            jwtEntitlements.forEach { item ->
                item.get("product")?.asString?.let { jsonPackage ->
                    entitlements.add(jsonPackage)
                }
            }
            entitlements
        } catch (_: Exception) {
            listOf()
        }
    }

    fun isTrialingSuplaPlus(): Boolean {
        return try {
            val jwt = JWT(token)
            val jwtEntitlements = jwt.getClaim("ent").asList(JsonObject::class.java)
            // Only the first entitlement whose product is suplaplus is checked. For example,
            // [{product: suplaplus, trialing: true}] gives true, and a missing entitlement or
            // trialing field gives false.
            val suplaPlusEntitlement = jwtEntitlements.find { item ->
                item.get("product")?.asString == "suplaplus"
            }
            val myTrialingVar = suplaPlusEntitlement?.get("trialing")
            if (myTrialingVar != null) {
                myTrialingVar.asBoolean
            } else return false
        } catch (_: Exception) {
            false
        }
    }

    fun hasSuplaPlusRights(): Boolean {
        return try {
            val role = JWT(token).getClaim("role").asString()
            role == "Subscribed_User"
        } catch (_: Exception) {
            false
        }
    }

    fun hasSuplaLoisto(): Boolean {
        return getEntitlements().contains("suplaloisto")
    }

    /**
     * Accepts Subscribed_Avod_User as well, whereas hasSuplaPlusRights and showUserNoAds accept
     * only Subscribed_User.
     */
    fun hasSubscriptionRights(): Boolean {
        return try {
            val role = JWT(token).getClaim("role").asString()
            return role == "Subscribed_User" || role == "Subscribed_Avod_User"
        } catch (_: Exception) {
            false
        }
    }

    open fun showUserNoAds(): Boolean {
        return try {
            val role = JWT(token).getClaim("role").asString()
            return role == "Subscribed_User"
        } catch (_: Exception) {
            false
        }
    }

    /**
     * A blank token maps to Non_Logged_In_User, the same label AdProfile uses for a blank role. A
     * present but undecodable token, or a missing role claim, gives an empty string instead.
     */
    fun getUserRole(): String {
        return if (this.isEmpty()) {
            "Non_Logged_In_User"
        } else {
            try {
                val jwt = JWT(token)
                jwt.getClaim("role").asString() ?: ""
            } catch (_: Exception) {
                ""
            }
        }
    }

    fun getFenravoAdID(): String {
        return try {
            val jwt = JWT(token)
            jwt.getClaim("adId").asString() ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    fun isEmpty() = token.isBlank()
    fun isNotEmpty() = !token.isBlank()

    fun asBearerToken(): String {
        return "Bearer $token"
    }

    /**
     * Two tokens are equal when their strings match, consistent with hashCode, so tokens compare
     * and hash by value.
     */
    override fun equals(other: Any?): Boolean {
        return other is OVPAuthToken && token == other.token
    }

    override fun hashCode(): Int {
        return token.hashCode()
    }
}
