/*
 * Background task that downloads the inbox list, then fetches message files for the items that
 * need them. For each item flagged retain that has HTML content, it runs
 * SPNSInboxMessageFileDownloadApiCall. IOException and SPNSConfigurationException from a single
 * file download are swallowed so the list is still returned. Exceptions from the list call itself
 * propagate to the caller.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public class SPNSDownloadInboxTask extends SPNSBackgroundTask<List<SPNSInboxItem>>
{
    @Override
    public String getName()
    {
        return "Download inbox messages";
    }

    public SPNSDownloadInboxTask(Context context, SPNSInboxPreferences inboxPreferences)
    {
        super(context, inboxPreferences);
    }

    public final void downloadInboxItemFile(SPNSInboxItem item) throws SPNSException, IOException
    {
        // Items without HTML content have no file to fetch and are skipped.
        if(!item.hasHtmlContent())
        {
            // There was no zip file
            if(SPNSLog.LOG_ENABLED) { new StringBuilder().append("There is no zip file for inbox item: ").append(item.getRequestId()); }
            return;
        }

        new SPNSInboxMessageFileDownloadApiCall(getContext(), getPreferences(), item).call();
    }

    @Override
    public List<SPNSInboxItem> call() throws SPNSException
    {
        Context context = getContext();
        SPNSGlobalPreferences preferences = getPreferences();
        SPNSApiCall<List<SPNSInboxItem>> call = new SPNSDownloadInboxApiCall(context, preferences);
        List<SPNSInboxItem> inboxItems = call.call();

        // A null list, returned for an empty response body, skips the loop and is passed back as
        // null.
        if(inboxItems != null && !inboxItems.isEmpty())
        {
            for (SPNSInboxItem inboxItem : inboxItems)
            {
                // Only retained items have their files downloaded.
                if(inboxItem.isRetain())
                {
                    try
                    {
                        downloadInboxItemFile(inboxItem);
                    }
                    catch(IOException | SPNSConfigurationException ignore){}
                }
            }
        }

        return inboxItems;
    }

}
