package com.zallavex.spns.client.android;

/**
 * This service handles the calls to the SPNS statistics endpoint.
 */
public class SPNSPushHandlerStatisticsIntentService extends SPNSDeliveryStatisticsIntentService {

}
