package com.valmeto.ilm.schema.upgrade.service;

/**
 * Every service must implement this interface irrespective of whether the
 * service is platform specific or not
 */
public interface Service {

	public int getPlatformId();

	/**
	 * The factory calls this after every get, including on cached instances.
	 */
	public void setPlatformId(int platformId);
}
