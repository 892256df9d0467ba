/*
 * An ad view: a ContentView that also holds an AdInfo and takes an explicit id, passing null where
 * SectionView passes its title.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

import java.util.ArrayList;

public class AdView extends ContentView {

    private static final long serialVersionUID = 3946155230240038075L;

    private AdInfo adInfo;

    public AdView(AdInfo adInfo,
                  String id,
                  String title,
                  ContentView parent,
                  ActionRef actionRef,
                  long views,
                  ViewEventType viewEventType,
                  String... hierarchy) {

        super(title, parent, actionRef, null, views, viewEventType, hierarchy);

        this.adInfo = adInfo;
        // The id goes through setId after construction, since the superclass constructor call
        // carries none.
        setId(id);
    }

    public static class AdInfo {
        public AdInfo () {
            new ArrayList<>();
        }
    }
}
