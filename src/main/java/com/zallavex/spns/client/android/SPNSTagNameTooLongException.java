/*
 * Registration-data exception for a tag that is too long. Its message quotes the tag and the
 * limit, and getTagNameLengthLimit returns that limit, which is 191 when thrown by validateTag.
 */
package com.zallavex.spns.client.android;

import java.util.Locale;

public class SPNSTagNameTooLongException extends SPNSRegistrationDataException {

    private final int limit;

    public SPNSTagNameTooLongException(String tag, int limit)
    {
        super(String.format(Locale.ROOT, "Tag name too long: \"%s\" shouldn't exceed %d characters", tag, limit));
        this.limit = limit;
    }

    public int getTagNameLengthLimit()
    {
        return limit;
    }
}
