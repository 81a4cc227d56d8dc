package javax.microedition.controls;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Canvas (lcdui). The game draws on a virtual 240x320 screen, which is scaled to the size of its
 * view; getWidth and getHeight report the virtual size. Key events carry J2ME key codes: the
 * on-screen keys send them as they are ('0'-'9', '*', '#', -6, -7), and device keys are mapped
 * (digits, star, pound, d-pad to '2' '8' '4' '6' '5', back and menu to the codes set by
 * setBackKeyCode and setMenuKeyCode). Touches go through a MultiTouchHandler in virtual
 * coordinates.
 */
public abstract class GameCanvas extends GameScreen
{
	private static final int VIRTUAL_WIDTH = 240;
	private static final int VIRTUAL_HEIGHT = 320;

	/** The canvas made last. */
	public static GameCanvas instance = null;

	/** Pointer ids below this get events; 1 means single touch (see setMultiTouch). */
	public static int maxPointers = 10;
	/** View pixels per virtual pixel; set from the view size at every paint. */
	public static float pointerScaleX = 1.0F;
	public static float pointerScaleY = 1.0F;
	public static float pointerOffsetX = 0.0F;
	public static float pointerOffsetY = 0.0F;

	private static boolean releaseAtLastPositionDefault = false;
	private static int backKeyCode = -7;
	private static int menuKeyCode = -6;

	/** Report a release where the pointer was last, rather than at (-1, -1). */
	public boolean releaseAtLastPosition;
	/** Id of the pointer whose event is being handled. */
	public int pointerId = 0;

	private boolean shown = false;
	private TouchEventHandler touchHandler;

	public GameCanvas()
	{
		super();
		instance = this;
		releaseAtLastPosition = releaseAtLastPositionDefault;
		try
		{
			Method callback = GameCanvas.class.getMethod("setPointerId", new Class[] { int.class });
			touchHandler = new MultiTouchHandler(this, callback);
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Clears the static canvas reference when the MIDlet activity goes away. */
	public static void cleanup()
	{
		instance = null;
	}

	/** Initial pointer scale, used until the first paint sets it from the view size. */
	public static void setPointerScale(float scaleX, float scaleY)
	{
		pointerScaleX = scaleX;
		pointerScaleY = scaleY;
	}

	/** Whether new canvases report releases at the last pointer position. */
	public static void setReleaseAtLastPositionDefault(boolean atLastPosition)
	{
		releaseAtLastPositionDefault = atLastPosition;
	}

	/** Multi-touch on (every pointer) or off (the first pointer only). */
	public static void setMultiTouch(boolean multiTouch)
	{
		maxPointers = multiTouch ? 10 : 1;
	}

	/** J2ME code sent for the device's back key. */
	public static void setBackKeyCode(int keyCode)
	{
		backKeyCode = keyCode;
	}

	/** J2ME code sent for the device's menu key. */
	public static void setMenuKeyCode(int keyCode)
	{
		menuKeyCode = keyCode;
	}

	public final void setPointerId(int id)
	{
		pointerId = id;
	}

	public abstract void paint(Graphics graphics);

	public void keyPressed(int keyCode)
	{
	}

	public void keyReleased(int keyCode)
	{
	}

	public void hideNotify()
	{
	}

	public void showNotify()
	{
	}

	public void pointerPressed(int x, int y)
	{
	}

	public void pointerReleased(int x, int y)
	{
	}

	public void pointerDragged(int x, int y)
	{
	}

	final void handlePointerPressed(int x, int y)
	{
		pointerPressed(x, y);
	}

	final void handlePointerReleased(int x, int y)
	{
		pointerReleased(x, y);
	}

	final void handlePointerDragged(int x, int y)
	{
		pointerDragged(x, y);
	}

	@Override
	public int getWidth()
	{
		return VIRTUAL_WIDTH;
	}

	@Override
	public int getHeight()
	{
		return VIRTUAL_HEIGHT;
	}

	/** Maps a device key code to a J2ME key code; codes of the on-screen keys pass unchanged. */
	private static int toMidpKeyCode(int keyCode)
	{
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
		{
			return '0' + keyCode - KeyEvent.KEYCODE_0;
		}
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		case KeyEvent.KEYCODE_DPAD_UP:
			return '2';
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return '8';
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return '4';
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return '6';
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return '5';
		case KeyEvent.KEYCODE_BACK:
			return backKeyCode;
		case KeyEvent.KEYCODE_MENU:
			return menuKeyCode;
		default:
			return keyCode;
		}
	}

	/**
	 * Down (first press only, not auto-repeat) calls keyPressed, up calls keyReleased. The volume
	 * keys are left to the system.
	 */
	@Override
	public boolean onKeyEvent(final KeyEvent ke)
	{
		int keyCode = ke.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
		{
			return false;
		}
		if (ke.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (ke.getRepeatCount() == 0)
			{
				keyPressed(toMidpKeyCode(keyCode));
			}
		}
		else if (ke.getAction() == KeyEvent.ACTION_UP)
		{
			keyReleased(toMidpKeyCode(keyCode));
		}
		return true;
	}

	/** Key 0 (pause/resume) and key 1 (focus): false hides the canvas, true shows it. */
	@Override
	public void onKeyState(final int key, final boolean isDown)
	{
		if (isDown && !shown)
		{
			shown = true;
			showNotify();
		}
		else if (!isDown && shown)
		{
			shown = false;
			hideNotify();
		}
	}

	/**
	 * Scales the view's canvas to the virtual screen, lets the game paint, then posts the runnable
	 * handed to ClassicControls.setPendingRunnable (callSerially) to run after the paint.
	 */
	@Override
	protected void onDraw(final Canvas canvas)
	{
		int viewWidth = getView().getWidth();
		int viewHeight = getView().getHeight();
		if (viewWidth > 0 && viewHeight > 0)
		{
			pointerScaleX = (float) viewWidth / VIRTUAL_WIDTH;
			pointerScaleY = (float) viewHeight / VIRTUAL_HEIGHT;
			int count = canvas.save();
			canvas.scale(pointerScaleX, pointerScaleY);
			try
			{
				paint(new Graphics(canvas, VIRTUAL_WIDTH, VIRTUAL_HEIGHT));
			}
			finally
			{
				canvas.restoreToCount(count);
			}
		}
		Runnable pending = ClassicControls.pendingRunnable;
		if (pending != null)
		{
			ClassicControls.pendingRunnable = null;
			getView().post(pending);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent me)
	{
		return touchHandler.onTouchEvent(me);
	}
}
