/*
 * Holds a bitmap together with its file name and a flag saying whether it is local or remote; the
 * fields are set only by the public constructor and are only read afterwards.
 */
package jp.milanor.cliplink.extend;

import android.graphics.Bitmap;

public class ExpandBitMap {

	private String fileName;
	private Bitmap bitMapObj;
	private LocationFlag location;

	@SuppressWarnings("unused")
	private ExpandBitMap(){}

	public ExpandBitMap(String fileName, Bitmap bitMapObj,LocationFlag locationFlag){
		this();
		this.fileName = fileName;
		this.bitMapObj = bitMapObj;
		this.location =locationFlag;
	}

	public String getFileName() {
		return fileName;
	}

	public Bitmap getBitMapObj() {
		return bitMapObj;
	}

	public LocationFlag getLocation(){
		return location;
	}

	public enum LocationFlag{
		local,remote
	}
}
