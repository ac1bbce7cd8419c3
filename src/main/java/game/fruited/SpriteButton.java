/*
 * Draws a bitmap into a screen rectangle and turns touches inside that rectangle into click or
 * toggle callbacks. setBounds sets both the hit area and the draw rectangle, so it must be called
 * before touches or drawing line up with anything. A press (action 4) inside the area arms the
 * button; a later release (action 3) inside it calls the click listener in mode 0, or flips and
 * reports the toggle state in mode 1. The button starts disabled, so it ignores touches and draws
 * dimmed until setEnabled(true).
 */
package game.fruited;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class SpriteButton
{
	// control
	private Context       context;
	/**
	 * Set once here and returned by getResourceId, even after setImage has swapped the drawn
	 * bitmap.
	 */
	private final int     resourceId;
	private int           touchAction;
	private boolean       pressed;
	private boolean       toggled;
	private boolean       enabled;
	
	// mode: 0 = click button, 1 = toggle button
	private int           mode;
	
	// various system boi
	private BitmapFactory.Options decodeOptions;
	/**
	 * Always spans the whole bitmap, so the entire image is scaled into destRect when drawn.
	 */
	private Rect          sourceRect;
	private Rect          destRect;
	private Bitmap        bitmap = null;
	private Paint         paint;
	
	// position and size
	private int           areaLeft, areaTop, areaWidth, areaHeight;
	
	// click and toggle listeners
	private ItemSelectListener   clickListener;
	private ItemToggleListener   toggleListener;
	
	public SpriteButton(Context context, int resource, int mode)
	{
		this.context = context;
		this.resourceId = resource;
		this.paint = new Paint();
		this.sourceRect = new Rect();
		this.destRect = new Rect();
		this.decodeOptions = new BitmapFactory.Options();
		this.decodeOptions.inPurgeable = true;
        this.decodeOptions.inSampleSize = 1;
        // Decoding without density scaling keeps the bitmap at its stored pixel size; fitting to
        // the screen happens only through destRect at draw time.
        this.decodeOptions.inScaled = false;
        this.decodeOptions.inDensity = 0;
        this.pressed = false;
        this.enabled = false;
        this.toggled = false;
        
        this.mode = mode;
        
        // Filtering smooths the scaling from sourceRect to destRect.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        // Only click buttons decode here; a toggle button has no bitmap and draws nothing until
        // setImage is called.
        if(mode == 0)
        {
	        // decodeResource returns null for an undecodable resource, and the getWidth call below
	        // would then throw.
	        this.bitmap = 
	        BitmapFactory.decodeResource( context.getResources(), resource, this.decodeOptions);
	        this.sourceRect.left = 0;
	        this.sourceRect.right = this.bitmap.getWidth();
	        this.sourceRect.top = 0;
	        this.sourceRect.bottom = this.bitmap.getHeight();
        }

	}
	
	public final int getResourceId() {
		return this.resourceId;
	}
	
	/**
	 * Replaces the drawn bitmap and resets sourceRect to its full size; toggle buttons show
	 * nothing until this is called.
	 */
	public final void setImage(int resource)
	{
		this.bitmap = 
		BitmapFactory.decodeResource( context.getResources(), resource, this.decodeOptions);
		this.sourceRect.left = 0;
        this.sourceRect.right = this.bitmap.getWidth();
        this.sourceRect.top = 0;
        this.sourceRect.bottom = this.bitmap.getHeight();
	}
	
	// action 3 releases the button, action 4 presses it
	public final void handleTouch(int x, int y, int action)
	{
		// A disabled button ignores every touch and leaves touchAction unchanged.
		if(this.enabled)
		{
			this.touchAction = action;
			
			if(this.touchAction == 3)
			{
				if(this.pressed)
				{
					// The bounds test is strict, so edges miss: with left 10 and width 50, x from
					// 11 to 59 hits while 10 and 60 do not.
					if(x > this.areaLeft && y > this.areaTop &&
					   x < this.areaLeft + this.areaWidth &&
					   y < this.areaTop + this.areaHeight)
					{
						if(this.mode == 0)
						{
							if(this.clickListener != null)
							{
								this.clickListener.onSelect(this);
								this.pressed = false;
							}
						}
						else if(this.mode == 1)
						{
							// The state flips even when no toggle listener is set.
							if(toggled)
								toggled = false;
							else
								toggled = true;
							
							if(this.toggleListener != null)
							{
								this.toggleListener.onToggle(this, toggled);
								this.pressed = false;
							}
						}
					}
					else if(this.pressed)
					{
						// A release outside the area disarms the button, so dragging off and
						// letting go fires nothing.
						this.pressed = false;
					}
				}
			}
			else if (this.touchAction == 4)
			{
				// A press outside the area leaves any earlier pressed state as it was.
				if(x > this.areaLeft && y > this.areaTop &&
				   x < this.areaLeft + this.areaWidth &&
				   y < this.areaTop + this.areaHeight)
				{
					pressed = true;	
				}
			}
		}	
	}
	
	/**
	 * Width and height become right and bottom edges: (10, 20, 50, 30) gives destRect left 10, top
	 * 20, right 60, bottom 50.
	 */
	public final void setBounds(int left, int top, int width, int height)
	{
		this.areaLeft = left;
		this.areaTop = top;
		this.areaWidth = width;
		this.areaHeight = height;
		
		this.destRect.left = left;
		this.destRect.right = left + width;
		this.destRect.top = top;
		this.destRect.bottom = top + height;
	}
	
	protected final void draw( Canvas canvas )
	{
		if( this.bitmap != null )
		{
			// Full opacity only when enabled and not pressed; pressed or disabled buttons draw at
			// alpha 100 of 255 as visual feedback.
			if(!this.pressed && this.enabled == true)
			{
				paint.setAlpha(255);
    			canvas.drawBitmap( this.bitmap, this.sourceRect, this.destRect, this.paint);
			}
			else
			{
				paint.setAlpha(100);
				canvas.drawBitmap( this.bitmap, this.sourceRect, this.destRect, this.paint);
			}
		}
	}
	
	public final void setToggleListener(ItemToggleListener listener)
	{
		this.toggleListener = listener;
	}
	
	public final void setSelectListener(ItemSelectListener listener)
	{
		this.clickListener = listener;
	}
	
	public final void setEnabled(boolean b)
	{
		this.enabled = b;
	}
	
	/**
	 * Sets the state without calling the toggle listener; the next toggle flips from this value.
	 */
	public final void setToggled(boolean b)
	{
		this.toggled = b;
	}
}
