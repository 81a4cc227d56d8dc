package javax.microedition.sound;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import javax.microedition.sound.control.Control;
import javax.microedition.sound.control.VideoControl;

/**
 * Stand-in: the capture player (camera). A camera is a device, and the device camera is not
 * offered to games, so this player shows no live picture and its video control's snapshot is a
 * plain grey 480x640 frame, PNG encoded. States as the other players: 100 made, 300 prepared or
 * stopped, 400 started, 0 closed.
 */
final class CapturePlayer implements Player2, Controllable, VideoControl
{
	private int state = 100;

	public final void prepare()
	{
		state = 300;
	}

	public final void deallocate()
	{
		state = 100;
	}

	public final long getPosition()
	{
		return 0L;
	}

	public final int getState()
	{
		return state;
	}

	public final void rewind()
	{
		state = 300;
	}

	public final void close()
	{
		state = 0;
	}

	public final long seek(long begin)
	{
		return 0L;
	}

	public final void setLoopCount(int loopNb)
	{
	}

	public final void start()
	{
		state = 400;
	}

	/** The player is its own "VideoControl"; other names give null. */
	public final Control getControl(String s)
	{
		return "VideoControl".equals(s) ? this : null;
	}

	/** The current frame as PNG bytes. */
	public final byte[] getSnapshot()
	{
		Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFF808080);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
