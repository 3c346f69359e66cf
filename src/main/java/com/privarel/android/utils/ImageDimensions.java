package com.privarel.android.utils;

import android.util.Log;

public class ImageDimensions {
	public static final float BYTES_IN_MB = 1f*1024f*1024f;
	private static float free;

	public static void init() {
		free = ImageDimensions.megabytesFree();
		Log.i("IMAGEDIMENSIONS", Float.toString(free));
	}

	/**
	 * Picks the tier from the value cached by init(), not live memory; before init() it is 0, so
	 * the smallest size is used.
	 */
	public static Integer[] getDimensions(int scale){
		//sample sizing, divides image dimensions by a certain amount for fast decoding
		//set the finished bitmap size depending on currently available memory
		if(free >=200f)
			return new Integer[]{Math.round(720/scale),Math.round(1080/scale)};
		else if(free >=100f)
			return new Integer[]{Math.round(510/scale),Math.round(763/scale)};
		else if(free >=50f)
			return new Integer[]{Math.round(360/scale),Math.round(540/scale)};
		else
			return new Integer[]{Math.round(254/scale),Math.round(381/scale)};
	}

	/**
	 * Max heap minus heap currently reserved, e.g. 256 MB max with 96 MB reserved gives 160.
	 */
	public static float megabytesFree(){
		Runtime rt = Runtime.getRuntime();
		float mbUsed = rt.totalMemory()/BYTES_IN_MB;
	    return megabytesAvailable()-mbUsed;
	}
	
	public static float megabytesAvailable() {
        Runtime rt = Runtime.getRuntime();
        return rt.maxMemory() / BYTES_IN_MB;
    }

}
