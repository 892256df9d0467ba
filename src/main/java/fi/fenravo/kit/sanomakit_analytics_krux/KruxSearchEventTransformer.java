/*
 * Binds KruxBaseEventTransformer to SearchView and adds nothing else; the constructor hands the
 * strict-mode flag straight to the base class.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import fi.fenravo.kit.sanomakit_analytics_base.events.SearchView;

/**
 * Search views: the common attributes only.
 */
public class KruxSearchEventTransformer extends KruxBaseEventTransformer<SearchView> {

    public KruxSearchEventTransformer(boolean strictModeEnabled) {
        super(strictModeEnabled);
    }
}
