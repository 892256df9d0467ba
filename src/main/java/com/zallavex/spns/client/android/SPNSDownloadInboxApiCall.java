/*
 * Fetches the user's inbox messages from the server and parses the JSON array response into
 * SPNSInboxItem objects. The base URI is the API helper's inbox URL, and buildUri appends the
 * device secret as a path segment. Only an HTTP 200 response is accepted. getResultForSuccess then
 * streams the array with JsonReader: readInboxItem maps each object's known keys onto item
 * setters, and readMap turns the nested extra object into a flat map. The call neither sets nor
 * clears the dirty data flag.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SPNSDownloadInboxApiCall extends SPNSApiCall<List<SPNSInboxItem>>
{
    @Override
    public String getName()
    {
        return "Download inbox";
    }

    @Override
    public boolean shouldSetDirtyDataFlag()
    {
        return false;
    }

    @Override
    public boolean shouldClearDirtyDataFlagOnSuccess()
    {
        return false;
    }

    public SPNSDownloadInboxApiCall(Context context, SPNSGlobalPreferences preferences) throws SPNSConfigurationException
    {
        super(context, preferences);
    }

    /**
     * With a base URI ending in inbox/ and a secret of abc, the request path ends in inbox/abc. A
     * null or empty secret throws, so no request is built without it.
     */
    @Override
    public void buildUri(Uri.Builder builder) throws SPNSException
    {
        String deviceSecret = getDeviceSecret();

        if(TextUtils.isEmpty(deviceSecret))
        {
            throw new SPNSException("Device secret is not available. Cannot download inbox messages for User.");
        }

        builder.appendPath(deviceSecret);
    }

    @Override
    public Uri getBaseUri()
    {
        SPNSGlobalPreferences preferences = getPreferences();
        SPNSApiHelper apiHelper = SPNSApiHelper.getInstance(preferences);
        String url = apiHelper.getUrl("inbox/");

        return Uri.parse(url);
    }

    @Override
    public boolean isResponseCodeAcceptable(int responseCode)
    {
        // Any other status, including other 2xx codes such as 204, is reported as not acceptable.
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * Reads one flat JSON object into a map. Numbers are tried as long first, then double:
     * nextLong accepts only integral values such as 3 or 3.0. For 2.5 it throws and leaves the
     * token unread, so nextDouble reads the same token and yields Double 2.5.
     */
    public final Map<String, Serializable> readMap(JsonReader reader) throws IOException
    {
        Map<String, Serializable> map = new HashMap<>();

        reader.beginObject();

        while(reader.hasNext())
        {
            String name = reader.nextName();
            Serializable value = null;

            if(reader.peek() == JsonToken.NUMBER)
            {
                try { value = reader.nextLong(); }
                catch (NumberFormatException e){ /* Not a long */ }
                if(value == null)
                {
                    try{ value = reader.nextDouble(); }
                    catch (NumberFormatException e){ /* Not a double */ }
                }
            }
            else
            {
                value = reader.nextString();
            }

            // The value is null only when neither numeric read succeeded. Such keys are left out
            // of the map.
            if(value != null)
            {
                map.put(name, value);
            }
        }

        reader.endObject();

        return map;
    }

    /**
     * Reads one inbox object. Keys not listed in the switch are consumed with skipValue, so
     * unknown server fields do not break parsing.
     */
    public final SPNSInboxItem readInboxItem(JsonReader reader) throws IOException
    {
        // The pattern has no zone, so expiry and timestamp strings are read in the device's
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        SPNSInboxItem item = new SPNSInboxItem();

        reader.beginObject();

        while(reader.hasNext())
        {
            String name = reader.nextName();

            switch(name)
            {
                case "id":
                    item.setRequestId(reader.nextLong());
                    break;

                case "format":
                    item.setFormat(SPNSInboxItemFormat.parse(reader.nextString()));
                    break;

                case "popup":
                    item.setPopup(reader.nextBoolean());
                    break;

                case "priority":
                    item.setPriority(SPNSInboxItemPriority.parse(reader.nextString()));
                    break;

                case "title":
                    item.setTitle(reader.nextString());
                    break;

                case "text":
                    item.setText(reader.nextString());
                    break;

                case "retain":
                    item.setRetain(reader.nextBoolean());
                    break;

                case "icon":
                    String iconUrl = reader.nextString();
                    // An empty string leaves the URL unset. A malformed non-empty one throws
                    // MalformedURLException, an IOException, which ends the whole parse.
                    if(!TextUtils.isEmpty(iconUrl))
                    {
                        item.setIconUrl(new URL(iconUrl));
                    }
                    break;

                case "extra":
                    item.setExtra(readMap(reader));
                    break;

                case "extracted":
                    String extractedUrl = reader.nextString();
                    if(!TextUtils.isEmpty(extractedUrl))
                    {
                        item.setExtractedUrl(new URL(extractedUrl));
                    }
                    break;

                case "zip":
                    String zipUrl = reader.nextString();
                    if(!TextUtils.isEmpty(zipUrl))
                    {
                        item.setZipUrl(new URL(zipUrl));
                    }
                    break;

                case "expiry":
                    String dateExpiryString = reader.nextString();
                    // An expiry that does not match the pattern leaves the item's expiry unset
                    // instead of failing the item.
                    try
                    {
                        Date date = dateFormat.parse(dateExpiryString);
                        item.setExpiry(date);
                    }
                    catch(ParseException e){ /* Invalid date */ }
                    break;

                case "timestamp":
                    String dateTimestampString = reader.nextString();
                    try
                    {
                        Date date = dateFormat.parse(dateTimestampString);
                        item.setTimestamp(date);
                    }
                    catch(ParseException e){ /* Invalid date */ }
                    break;

                default: reader.skipValue();
            }
        }

        reader.endObject();

        return item;
    }

    @Override
    public List<SPNSInboxItem> getResultForSuccess(String result) throws Exception
    {
        // An empty or null body yields null rather than an empty list, so callers must check for
        // null.
        if(TextUtils.isEmpty(result))
        {
            return null;
        }

        List<SPNSInboxItem> inboxItems = new ArrayList<>();
        JsonReader reader = new JsonReader(new StringReader(result));

        // The response must be a top-level JSON array, one object per inbox item.
        reader.beginArray();

        while(reader.hasNext())
        {
            inboxItems.add(readInboxItem(reader));
        }

        reader.endArray();

        return inboxItems;
    }
}
