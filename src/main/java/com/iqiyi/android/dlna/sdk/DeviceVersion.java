package com.iqiyi.android.dlna.sdk;

/**
 * Each field holds a DEVICE_VERSION code from 0 to 3, and -1 marks an undefined version.
 */
public class DeviceVersion {
	/** dongle的pureTV 版本
	*  DEVICE_VERSION = 0
	*/
	public static int IQIYI_DONGLE_TV_APP = 0;
	/** dongle第一代投屏版本
	*  DEVICE_VERSION = 1
	*/
	public static int IQIYI_DONGLE_V1 = 1;
	/** dongle第二代投屏版本
	*  DEVICE_VERSION = 2
	*/
	public static int IQIYI_DONGLE_V2 = 2;

	/** dongle第三代投屏版本
	*  DEVICE_VERSION = 3
	*/
	public static int IQIYI_DONGLE_V3 = 3;

	/** 版本未定义
	*  DEVICE_VERSION = -1
	*/
	public static int IQIYI_DEVICEVERSION_UNDEFINE = -1;

}
