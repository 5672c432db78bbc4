package com.dorvaza.materialtests;

/**
 * Callbacks interface for the navigation drawer.
 */
public interface NavigationDrawerCallbacks {
	
	
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}
