/*
 * A content view for a section that may be the front page, whose title is taken from the last
 * entry of its section hierarchy.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

public class SectionView extends ContentView {

    private static final long serialVersionUID = 8631780406794636854L;

    private boolean isFrontPage = false;

    /**
     * Section View
     */
    public SectionView(ContentView parent,
                       ActionRef actionRef,
                       String title,
                       boolean isFrontPage,
                       long views,
                       ViewEventType viewEventType,
                       String... hierarchy) {
        // The first slot gets the hierarchy-derived title, while the caller's title argument goes
        // in the fourth slot.
        super(titleFrom(hierarchy),
                parent,
                actionRef,
                title,
                views,
                viewEventType,
                hierarchy);
        this.isFrontPage = isFrontPage;
    }

    /**
     * For hierarchy {"News", "Sports"} this returns "Sports"; for a null or empty hierarchy it
     * returns "".
     */
    private static String titleFrom(String... hierarchy) {
        if (hierarchy != null && hierarchy.length != 0) {
            return hierarchy[hierarchy.length - 1];
        } else {
            return "";
        }
    }

    public boolean isFrontPage() {
        return isFrontPage;
    }
}
