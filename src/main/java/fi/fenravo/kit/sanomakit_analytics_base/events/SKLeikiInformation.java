package fi.fenravo.kit.sanomakit_analytics_base.events;

import java.io.Serializable;
import java.util.List;

/**
 * Leiki content classification of a page (keywords by kind), for analytics and ad targeting.
 */
public class SKLeikiInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<String> leikiLocation;
    public List<String> leikiCompany;
    public List<String> leikiIndustry;
    public List<String> leikiContent;
    public List<String> leikiIAB;
    public List<String> leikiSmartSegments;
}
