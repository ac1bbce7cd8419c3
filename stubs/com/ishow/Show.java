// Stand-in for the ad SDK (com.ishow), which is not rebuilt here: it only shows a plain
// "Ad banner" label where the real SDK would show an ad.
package com.ishow;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class Show extends TextView
{
	public Show(Activity activity, String adKey)
	{
		super(activity);
		setText("Ad banner");
		setTextColor(Color.rgb(230, 230, 230));
		setBackgroundColor(Color.rgb(40, 40, 48));
		setGravity(Gravity.CENTER);
		setTextSize(14f);
		setPadding(4, 4, 4, 4);
	}
}
