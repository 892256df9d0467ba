package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * A search results view.
 */
public class SearchView extends Event {

    private static final long serialVersionUID = 1L;
}
