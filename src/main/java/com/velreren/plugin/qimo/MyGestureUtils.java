package com.velreren.plugin.qimo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class MyGestureUtils {
	
	public static class Screen{
		public float widthInch;
		public float heightInch;
		
		public Screen(){
			
		}
		
		public Screen(float w,float h){
			this.widthInch = w;
			this.heightInch = h;
		}
		
		@Override
		public String toString() {
			return "(" + widthInch + "," + heightInch + ")";
		}
	}
	
	// converts pixels to inches using the display's reported per-axis densities
	public static Screen getScreenInch(Context context){
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);
		// Divides by the display's reported xdpi and ydpi. Example: 1080 px wide /
		// 304.8 ≈ 3.54, and 1920 px high / 306.717 ≈ 6.26.
		return new Screen(metric.widthPixels / metric.xdpi, metric.heightPixels / metric.ydpi);
		
	}

}
