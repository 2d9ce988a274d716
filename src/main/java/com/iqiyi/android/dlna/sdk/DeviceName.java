/*
 * Integer codes for kinds of target device; the deprecated dongle codes reuse the values 1 and 2
 * of MEDIA_RENDERER and IQIYI_DONGLE.
 */
package com.iqiyi.android.dlna.sdk;

public class DeviceName {
	/** iqiyi老版本打开的电视设备 */
	public static int IQIYI_OLD_DEVICE = 0;
	/** 其他标准的渲染设备 */
	public static int MEDIA_RENDERER = 1;
	/** 三代的dongle设备*/
	public static int IQIYI_DONGLE = 2;
	/** 三代的盒子设备 */
	public static int IQIYI_BOX = 3;
	/** 三代的电视设备 */
	public static int IQIYI_TV = 4;
	/** 电脑设备 */
	public static int IQIYI_PC = 5;

	@Deprecated
	public static int IQIYI_DONGLE_V1 = 1;
	@Deprecated
	public static int IQIYI_DONGLE_V2 = 2;

}
