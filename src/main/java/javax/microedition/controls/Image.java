package javax.microedition.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Image (lcdui): a Bitmap. Images made by createImage(w, h) are mutable and start white; the others are
 * immutable. Colours are 0xAARRGGBB ints.
 */
public final class Image
{
	final Bitmap bitmap;
	private final boolean mutable;

	private Image(Bitmap bmp, boolean isMutable)
	{
		bitmap = bmp;
		mutable = isMutable;
	}

	public final int getWidth()
	{
		return bitmap.getWidth();
	}

	public final int getHeight()
	{
		return bitmap.getHeight();
	}

	/** A new Graphics that draws into this image; only mutable images have one. */
	public final Graphics getGraphics()
	{
		if (!mutable)
		{
			throw new IllegalStateException("immutable image");
		}
		return new Graphics(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
	}

	/** Copies the w x h pixels at (x, y) into rgb, row by row scanlength apart. */
	public final void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h)
	{
		bitmap.getPixels(rgb, offset, scanlength, x, y, w, h);
	}

	/** Without processAlpha every pixel is opaque. */
	public static Image createRGBImage(int[] rgb, int w, int h, boolean processAlpha)
	{
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		if (processAlpha)
		{
			bmp.setPixels(rgb, 0, w, 0, 0, w, h);
		}
		else
		{
			int[] opaque = new int[w * h];
			for (int i = 0; i < opaque.length; i++)
			{
				opaque[i] = rgb[i] | 0xFF000000;
			}
			bmp.setPixels(opaque, 0, w, 0, 0, w, h);
		}
		return new Image(bmp, false);
	}

	/** A mutable image, all white. */
	public static Image createImage(int w, int h)
	{
		if (w <= 0 || h <= 0)
		{
			throw new IllegalArgumentException();
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFFFFFFF);
		return new Image(bmp, true);
	}

	/** Decodes PNG (or any format BitmapFactory reads). */
	public static Image createImage(byte[] data, int offset, int length)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeByteArray(data, offset, length, options);
		if (bmp == null)
		{
			throw new IllegalArgumentException("image data cannot be decoded");
		}
		return new Image(bmp, false);
	}

	/** An immutable copy of a region of the image. */
	public static Image createImage(Image image, int x, int y, int w, int h)
	{
		return new Image(Bitmap.createBitmap(image.bitmap, x, y, w, h), false);
	}
}
