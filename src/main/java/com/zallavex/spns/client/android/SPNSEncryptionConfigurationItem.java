/*
 * Configuration entry that pairs the inherited enabled flag with an encryption key string. It can
 * be filled through the two-argument constructor, or through the no-argument constructor plus the
 * setter.
 */
package com.zallavex.spns.client.android;

public class SPNSEncryptionConfigurationItem extends SPNSConfigurationItem
{
    public String key;

    public SPNSEncryptionConfigurationItem() {}

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    public SPNSEncryptionConfigurationItem(boolean isEnabled, String key)
    {
        super(isEnabled);
        this.key = key;
    }
}
