/*
 * Turns article views into Krux events. It adds the article's Leiki keywords to the page
 * attributes after the common ones that the base transformer fills.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SKLeikiInformation;

import java.util.List;

/**
 * Article views: the common attributes and the article's Leiki keywords.
 */
public class KruxArticleEventTransformer extends KruxBaseEventTransformer<ArticleView> {

    public KruxArticleEventTransformer(boolean strictModeEnabled) {
        super(strictModeEnabled);
    }

    @Override
    protected void addPageAttributes(ArticleView event, Bundle pageAttributes) {
        SKLeikiInformation leiki = event.getLeikiInformation();
        // Articles without Leiki information get only the common attributes.
        if (leiki == null) {
            return;
        }
        // These puts run after the Krux parameters and Glimr tags are added, so any earlier
        // attribute with the same key is overwritten.
        putList(pageAttributes, "leikiLocation", leiki.leikiLocation);
        putList(pageAttributes, "leikiCompany", leiki.leikiCompany);
        putList(pageAttributes, "leikiIndustry", leiki.leikiIndustry);
        putList(pageAttributes, "leikiContent", leiki.leikiContent);
        putList(pageAttributes, "leikiIAB", leiki.leikiIAB);
        putList(pageAttributes, "leikiSmartSegments", leiki.leikiSmartSegments);
    }

    private static void putList(Bundle bundle, String key, List<String> values) {
        // A null or empty list adds no key; [a, b] is stored as the single string "a,b".
        if (values != null && !values.isEmpty()) {
            bundle.putString(key, TextUtils.join(",", values));
        }
    }
}
