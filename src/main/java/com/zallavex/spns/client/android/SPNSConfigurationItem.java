package com.zallavex.spns.client.android;

/**
 * A remote configuration entry holding an enabled flag.
 */
public class SPNSConfigurationItem {

	public boolean enabled;

	/**
	 * Leaves enabled false until parsing or a setter changes it.
	 */
	public SPNSConfigurationItem(){}

	public SPNSConfigurationItem(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
