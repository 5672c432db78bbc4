/*
 * Holds the action string carried by the widget refresh button's broadcast.
 */
package com.dorvaza.widget;

public class WidgetUtils {	
	public static String WIDGET_UPDATE_ACTION = "com.dorvaza.intent.action.UPDATE_WIDGET";
}
