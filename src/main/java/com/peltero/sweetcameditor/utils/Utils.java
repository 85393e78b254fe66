/*
 * Holds three public static, mutable string lists and a string key that any code in the process
 * can read or change.
 */
package com.peltero.sweetcameditor.utils;

import java.util.ArrayList;

public class Utils {

	public static ArrayList<String> listIcon_back = new ArrayList<String>();
	public static ArrayList<String> listName_back = new ArrayList<String>();
	public static ArrayList<String> listUrl_back = new ArrayList<String>();
	public static String DEVICE_ID = "DEVICE_ID";
}
