/*
 * Plain holder for the parts of the remote configuration: a location item, a delivery-statistics
 * item, an in-app item and an encryption item. Each field is public and also has a getter and
 * setter, and each stays null until set. No checking or copying happens, so a getter returns
 * exactly the object that was stored.
 */
package com.zallavex.spns.client.android;

public class SPNSRemoteConfiguration
{

	public SPNSConfigurationItem locationItem;
	public SPNSConfigurationItem deliveryStatisticsItem;
	public SPNSConfigurationItem inAppItem;

	// encryption stuff
	public SPNSEncryptionConfigurationItem encryptionItem;

	public SPNSConfigurationItem getDeliveryStatisticsItem()
	{
		return deliveryStatisticsItem;
	}

	public void setInAppItem(SPNSConfigurationItem inAppItem)
	{
		this.inAppItem = inAppItem;
	}

	public void setLocationItem(SPNSConfigurationItem locationItem)
	{
		this.locationItem = locationItem;
	}

	public SPNSConfigurationItem getLocationItem()
	{
		return locationItem;
	}

	public void setDeliveryStatisticsItem(SPNSConfigurationItem deliveryStatisticsItem)
	{
		this.deliveryStatisticsItem = deliveryStatisticsItem;
	}

	public SPNSEncryptionConfigurationItem getEncryptionItem()
	{
		return encryptionItem;
	}

	public SPNSConfigurationItem getInAppItem()
	{
		return inAppItem;
	}

	public void setEncryptionItem(SPNSEncryptionConfigurationItem encryptionItem)
	{
		this.encryptionItem = encryptionItem;
	}
}
