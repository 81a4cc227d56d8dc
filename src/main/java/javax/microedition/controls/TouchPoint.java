package javax.microedition.controls;

/**
 * One polygon vertex in screen pixels, as used by the control regions.
 */
public final class TouchPoint
{
	/**
	 * Screen coordinates of the point
	 */
	public float	pointX;
	public float pointY;

	public TouchPoint()
	{
	}
}
