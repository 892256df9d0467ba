/*
 * Carries Chartbeat-specific page view data on top of an article view: section, author and zone
 * lists, a view load time, a position and a referrer, each with a plain getter.
 */
package fi.fenravo.kit.sanomakit_analytics_chartbeat.events;

import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;

import java.util.List;

public class ChartbeatView extends ArticleView {

    private List<String> sections;
    private List<String> authors;
    private List<String> zones;
    private float viewLoadTime;
    private Position position;
    private String referrer;

    public class Position {

    }

    public String getReferrer() {

        return referrer;
    }

    public List<String> getSections() {
        return sections;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public float getViewLoadTime() {
        return viewLoadTime;
    }

    public List<String> getZones() {
        return zones;
    }

    public Position getPosition() {
        return position;
    }

    /**
     * Only this class, its subclasses or its package can call this; it passes the parent null for
     * six arguments and 0L for the numeric one.
     */
    protected ChartbeatView() {
        super(null, null, null, null, 0L, null, null);
    }
}
