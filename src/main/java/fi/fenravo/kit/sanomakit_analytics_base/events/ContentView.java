package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

/**
 * A view of some content (a section, an article, an ad...) appearing, disappearing or clicked.
 */
public class ContentView extends Event {

    private static final long serialVersionUID = 1L;

    public enum ViewEventType {
        Appear, Disappear, Click
    }

    private String id;
    private final String title;
    private final ContentView parent;
    private final ActionRef actionRef;
    private String customTitle;
    private final long visibilityTime;
    private final ViewEventType eventType;
    private final String[] sectionHierarchy;

    /**
     * @param title            the view's title
     * @param parent           the view this one was opened from, or null
     * @param actionRef        how the user got here
     * @param customTitle      a title the app gives instead of the generated one
     * @param visibilityTime   how long (seconds) the view was visible
     * @param eventType        appear, disappear or click
     * @param sectionHierarchy the sections from the top down to this view
     */
    public ContentView(String title,
                       ContentView parent,
                       ActionRef actionRef,
                       String customTitle,
                       long visibilityTime,
                       ViewEventType eventType,
                       String... sectionHierarchy) {
        this.title = title;
        this.parent = parent;
        this.actionRef = actionRef;
        this.customTitle = customTitle;
        this.visibilityTime = visibilityTime;
        this.eventType = eventType;
        this.sectionHierarchy = sectionHierarchy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public ViewEventType getEventType() {
        return eventType;
    }

    public String[] getSectionHierarchy() {
        return sectionHierarchy;
    }
}
