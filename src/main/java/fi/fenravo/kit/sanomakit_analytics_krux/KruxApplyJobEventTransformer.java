/*
 * Turns apply-job events into Krux events with only the common page name, parameters and user
 * attributes.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import fi.fenravo.kit.sanomakit_analytics_base.events.ApplyJobEvent;

/**
 * Apply-job events: the common attributes only.
 */
public class KruxApplyJobEventTransformer extends KruxBaseEventTransformer<ApplyJobEvent> {

    public KruxApplyJobEventTransformer(boolean strictModeEnabled) {
        super(strictModeEnabled);
    }
}
