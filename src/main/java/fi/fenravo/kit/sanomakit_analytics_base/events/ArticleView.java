/*
 * An article view event. It passes the title, action reference, visibility time and sections to
 * ContentView, and keeps the publication id and an optional Leiki classification.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

/**
 * An article appearing or disappearing.
 */
public class ArticleView extends ContentView {

    private static final long serialVersionUID = 1L;

    private final String publicationId;
    private SKLeikiInformation leikiInformation;

    public ArticleView(String title,
                       String id,
                       String publicationId,
                       ActionRef actionRef,
                       long visibilityTime,
                       ViewEventType viewEventType,
                       String... sectionHierarchy) {
        // With no custom title, the Krux page name comes from the title unless setCustomTitle is
        // called later.
        super(title, null, actionRef, null, visibilityTime, viewEventType, sectionHierarchy);
        this.publicationId = publicationId;
        // The id goes through ContentView's setter because that constructor takes no id.
        setId(id);
    }

    public SKLeikiInformation getLeikiInformation() {
        return leikiInformation;
    }

    public void setLeikiInformation(SKLeikiInformation leikiInformation) {
        this.leikiInformation = leikiInformation;
    }
}
