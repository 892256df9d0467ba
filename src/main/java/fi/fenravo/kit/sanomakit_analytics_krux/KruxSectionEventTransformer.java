/*
 * Binds KruxBaseEventTransformer to SectionView and adds nothing else; the constructor hands the
 * strict-mode flag straight to the base class.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;

/**
 * Section views: the common attributes only.
 */
public class KruxSectionEventTransformer extends KruxBaseEventTransformer<SectionView> {

    public KruxSectionEventTransformer(boolean strictModeEnabled) {
        super(strictModeEnabled);
    }
}
