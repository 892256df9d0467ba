package fi.selbenix.common.ui.tabbar;

import androidx.annotation.Nullable;

/** The getters of a tab's identity; ITab adds the rest. */
public interface TabIdentifier {
    int getId();

    @Nullable
    ITab.IdentifierInfo getIdentifierInfo();
}
