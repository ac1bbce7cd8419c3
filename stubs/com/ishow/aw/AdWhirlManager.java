// Stand-in for the ad SDK (com.ishow.aw), which is not rebuilt here: it only keeps the
// configuration timeout the game sets.
package com.ishow.aw;

public class AdWhirlManager
{
	private static long configExpireTimeout;

	public static void setConfigExpireTimeout(long ms)
	{
		configExpireTimeout = ms;
	}
}
