package javax.microedition.sound;

import android.content.Context;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.GameConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Media manager: makes players from sound data. The data is written to a ".tmp" file in the
 * private temp directory (GameConfig.tempDirName), which the player plays (a FileMediaPlayer
 * through a MediaPlayer, a SoundPoolPlayer from the SoundPool) and FileMediaPlayer.cleanTempFiles
 * removes on the next start.
 */
public final class Manager
{
	private static int fileCount = 0;

	/** Every player made here, so stopAll can reach the ones still alive. */
	private static ArrayList<WeakReference<Player2>> players = new ArrayList<WeakReference<Player2>>();

	private Manager()
	{
	}

	/**
	 * Creates a player for the sound in the stream: WAV data (short effects) plays from the
	 * shared SoundPool (SoundPoolPlayer), any other format MediaPlayer reads (MIDI, AMR, MP3...)
	 * through a FileMediaPlayer. Returns null when the data cannot be stored.
	 */
	public static Player2 createPlayer(InputStream stream)
	{
		String fileName;
		synchronized (players)
		{
			fileName = "snd" + System.currentTimeMillis() + "_" + (fileCount++) + ".tmp";
		}
		byte[] head = new byte[12];
		int headLength = 0;
		try
		{
			File dir = ActivityProvider.getContext().getDir(GameConfig.tempDirName, Context.MODE_PRIVATE);
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try
			{
				byte[] buffer = new byte[4096];
				int read;
				while ((read = stream.read(buffer)) > 0)
				{
					int copied = Math.min(read, head.length - headLength);
					System.arraycopy(buffer, 0, head, headLength, copied);
					headLength += copied;
					out.write(buffer, 0, read);
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		// A WAV file starts "RIFF", a 4-byte size, then "WAVE".
		boolean wave = headLength == 12 && new String(head, 0, 4).equals("RIFF") && new String(head, 8, 4).equals("WAVE");
		Player2 player = wave ? new SoundPoolPlayer(fileName) : new FileMediaPlayer(fileName);
		synchronized (players)
		{
			players.add(new WeakReference<Player2>(player));
		}
		return player;
	}

	/**
	 * Capture player (camera). The device camera is not offered to games: the player is a
	 * stand-in whose snapshot is a plain frame (CapturePlayer).
	 */
	public static Player2 createCapturePlayer()
	{
		return new CapturePlayer();
	}

	/** Stops every player made here that is playing (state 400). */
	public static void stopAll()
	{
		synchronized (players)
		{
			for (int i = players.size() - 1; i >= 0; i--)
			{
				Player2 player = players.get(i).get();
				if (player == null)
				{
					players.remove(i);
				}
				else if (player.getState() == 400)
				{
					try
					{
						player.rewind();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
