// Stand-in for Nokia's device API (com.nokia.mid.ui), which no registry serves. The backlight is
// the phone's own device, so setting it does nothing here.
package com.nokia.mid.ui;

public class DeviceControl
{
	public static void setLights(int light, int level)
	{
	}
}
