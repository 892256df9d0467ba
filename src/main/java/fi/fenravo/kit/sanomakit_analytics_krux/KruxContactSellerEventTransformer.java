/*
 * Binds KruxBaseEventTransformer to ContactSellerEvent and adds nothing else; the constructor
 * hands the strict-mode flag straight to the base class.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import fi.fenravo.kit.sanomakit_analytics_base.events.ContactSellerEvent;

/**
 * Contact-seller events: the common attributes only.
 */
public class KruxContactSellerEventTransformer extends KruxBaseEventTransformer<ContactSellerEvent> {

    public KruxContactSellerEventTransformer(boolean strictModeEnabled) {
        super(strictModeEnabled);
    }
}
