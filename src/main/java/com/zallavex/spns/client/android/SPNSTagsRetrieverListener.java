package com.zallavex.spns.client.android;

import java.util.Set;

/**
 * Receives the tags the server holds for this device, see {@link SPNS#getServerTags}.
 */
public interface SPNSTagsRetrieverListener extends SPNSListener<Set<String>>
{
}
