// Stand-in for the ad SDK (com.ishow.aw), which is not rebuilt here: only the callback the game
// implements.
package com.ishow.aw;

public interface AdWhirlInterface
{
	void adWhirlGeneric();
}
