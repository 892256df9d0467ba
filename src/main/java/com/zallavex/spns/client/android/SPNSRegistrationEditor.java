package com.zallavex.spns.client.android;

/**
 * Collects changes to the device registration; nothing is stored or sent before {@link #commit()}.
 */
public interface SPNSRegistrationEditor
{
	SPNSRegistrationEditor enablePush();

	SPNSRegistrationEditor addTag(String tag) throws SPNSTagNameTooLongException;

	SPNSRegistrationEditor removeTag(String tag);

	void commit();
}
