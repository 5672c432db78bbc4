/*
 * Two callbacks, each taking a boolean loader flag, that an implementing class must supply.
 */
package com.dorvaza.knowyourweather;

public interface ProgressDialogInterface {
	
	public void StartProgressDialog(boolean loader);
	public void FetchCurrentLocation(boolean loader);

}
