/*
 * Supplies the Roboto bold, light and normal typefaces, read from the app's asset files. One
 * shared instance holds the Context that the getters need to reach those assets.
 */
package com.valvirex.quranin.customui;

import android.content.Context;
import android.graphics.Typeface;

public class CustomTextView {

	private static CustomTextView instance = null;
	private Context context;
	
	/**
	 * The first caller's context is kept. Later calls ignore their argument and get the same
	 * instance, and the class lock lets concurrent first calls build only one.
	 */
	public static CustomTextView getInstance(Context context) {
		synchronized (CustomTextView.class) {
		    if (instance == null){
		    	instance = new CustomTextView(context);
		    }
		    return instance;
		}
	}
	
	public CustomTextView(Context context){
		this.context = context;
	}
	
	public Typeface getRobotoBold() {
		return Typeface.createFromAsset(context.getResources().getAssets(), "roboto_bold.ttf");
    }
	
	public Typeface getRobotoLight() {
		return Typeface.createFromAsset(context.getResources().getAssets(), "roboto_light.ttf");
	}
	
	public Typeface getRobotoNormal() {
		return Typeface.createFromAsset(context.getResources().getAssets(), "roboto_normal.ttf");
	}
}
