/*
 * Applies a parsed authorization reply to app state and classifies the login outcome. Product
 * access and analytics attributes are pushed on every call. The token, display name and alert are
 * saved only when didTryAuthentication is non-null, and that same flag then selects the Result.
 */
package fi.selbenix.editions.internal.entitlements

import android.content.SharedPreferences
import fi.selbenix.editions.internal.model.IssuesJsonAlertConfigurationStore
import fi.selbenix.editions.internal.model.ProductAccessInformationProvider
import fi.selbenix.editions.internal.model.PublisherData
import fi.selbenix.editions.internal.model.PublisherDataStore
import org.json.JSONObject

internal class DistAuthorizationResponseProcessor(
    private val sharedPreferences: SharedPreferences,
    private val publisherDataStore: PublisherDataStore?,
    private val issuesJsonAlertConfigurationStore: IssuesJsonAlertConfigurationStore?,
    private val analyticsAttributesHandler: ((JSONObject) -> Unit)?,
) {

    private val productAccessInformationProvider: ProductAccessInformationProvider

    init {
        productAccessInformationProvider = ProductAccessInformationProvider
    }

    enum class Result {
        OK,
        BAD_CREDENTIALS,
        NO_AUTH_FOR_CREDENTIALS,
        DID_NOT_AUTHENTICATE,
    }

    /**
     * A null didTryAuthentication skips all saving and returns OK, while false saves and then
     * returns DID_NOT_AUTHENTICATE. Example: true, with authenticated true but
     * loginCredentialsAuthorized false, yields NO_AUTH_FOR_CREDENTIALS.
     */
    fun processResponse(response: DistAuthorizationResponse, didTryAuthentication: Boolean? = false): Result {

        response.productAccessInformation?.let {
            productAccessInformationProvider.setProductAccessInformation(it)
        }

        response.analyticsAttributes?.let {
            analyticsAttributesHandler?.invoke(it)
        }

        if (didTryAuthentication != null) {
            response.token?.let {
                if (it.isNotBlank()) {
                    // Blank tokens are skipped, so a reply without a token leaves the stored one
                    // in place; apply writes asynchronously.
                    sharedPreferences.edit().putString("maggio-token", it).apply()
                }
            }

            response.userDisplayName?.let {
                if (it.isNotBlank()) {
                    publisherDataStore?.setPublisherData(PublisherData(it))
                }
            }

            response.alertDescription?.let {
                issuesJsonAlertConfigurationStore?.setAlertConfiguration(it)
            }

            return when {
                // The unauthenticated case is checked first, so OK is reached only when an attempt
                // was made, authenticated and was authorized.
                didTryAuthentication && !response.authenticated -> Result.BAD_CREDENTIALS
                didTryAuthentication && response.authenticated && !response.loginCredentialsAuthorized -> Result.NO_AUTH_FOR_CREDENTIALS
                !didTryAuthentication -> Result.DID_NOT_AUTHENTICATE
                else -> Result.OK
            }

        } else {
            return Result.OK
        }
    }

}
