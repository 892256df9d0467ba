package com.zallavex.spns.client.android;

/**
 * Holder for three general configuration items and an encryption item. Every field is public and
 * stays null until set.
 */
public class SPNSRemoteConfiguration
{

	public SPNSConfigurationItem firstItem;
	public SPNSConfigurationItem secondItem;
	public SPNSConfigurationItem thirdItem;

	// encryption stuff
	public SPNSEncryptionConfigurationItem encryptionItem;

	public SPNSConfigurationItem getSecondItem()
	{
		return secondItem;
	}

	public void setThirdItem(SPNSConfigurationItem thirdItem)
	{
		this.thirdItem = thirdItem;
	}

	public void setFirstItem(SPNSConfigurationItem firstItem)
	{
		this.firstItem = firstItem;
	}

	public SPNSConfigurationItem getFirstItem()
	{
		return firstItem;
	}

	public void setSecondItem(SPNSConfigurationItem secondItem)
	{
		this.secondItem = secondItem;
	}

	public SPNSEncryptionConfigurationItem getEncryptionItem()
	{
		return encryptionItem;
	}

	public SPNSConfigurationItem getThirdItem()
	{
		return thirdItem;
	}

	public void setEncryptionItem(SPNSEncryptionConfigurationItem encryptionItem)
	{
		this.encryptionItem = encryptionItem;
	}
}
