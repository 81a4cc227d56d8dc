package javax.microedition.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Graphics (lcdui) drawing on an Android Canvas. The canvas keeps the translation (translate) and the
 * clip (setClip, clipRect); the clip is also kept here in untranslated coordinates, so a new clip can replace
 * the old one by restoring the canvas to the state it had when this object was made. Anchors:
 * HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64; 0 is TOP|LEFT.
 */
public final class Graphics
{
	private final Canvas canvas;
	private final int baseCount;

	private int color = 0;
	private TextFont font = TextFont.getDefault();
	private final Paint fillPaint = new Paint();
	private final Paint strokePaint = new Paint();
	private final Paint imagePaint = new Paint();
	private final Paint textPaint = new Paint();

	private int translateX = 0;
	private int translateY = 0;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;

	/** Draws on canvas, whose drawable area is width x height in the canvas's own units. */
	public Graphics(Canvas target, int width, int height)
	{
		canvas = target;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(false);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1.0F);
		strokePaint.setStrokeCap(Paint.Cap.SQUARE);
		strokePaint.setAntiAlias(false);
		imagePaint.setFilterBitmap(false);
		textPaint.setAntiAlias(true);
		setColor(0);
		baseCount = canvas.save();
		applyClip(0, 0, width, height);
	}

	/** Replaces the canvas clip with the given untranslated rectangle and re-applies the translation. */
	private void applyClip(int x, int y, int w, int h)
	{
		canvas.restoreToCount(baseCount);
		canvas.save();
		clipX = x;
		clipY = y;
		clipWidth = w < 0 ? 0 : w;
		clipHeight = h < 0 ? 0 : h;
		canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
		canvas.translate(translateX, translateY);
	}

	/** rgb is 0xRRGGBB. */
	public final void setColor(int rgb)
	{
		color = rgb & 0xFFFFFF;
		fillPaint.setColor(0xFF000000 | color);
		strokePaint.setColor(0xFF000000 | color);
		textPaint.setColor(0xFF000000 | color);
	}

	public final int getColor()
	{
		return color;
	}

	/** The display shows 24-bit colour, so the colour is returned as is. */
	public static int getDisplayColor(int rgb)
	{
		return rgb & 0xFFFFFF;
	}

	/** null selects the default font. */
	public final void setFont(TextFont textFont)
	{
		font = textFont != null ? textFont : TextFont.getDefault();
	}

	public final void translate(int x, int y)
	{
		translateX += x;
		translateY += y;
		canvas.translate(x, y);
	}

	public final int getTranslateX()
	{
		return translateX;
	}

	public final int getTranslateY()
	{
		return translateY;
	}

	/** In translated coordinates. */
	public final void setClip(int x, int y, int w, int h)
	{
		applyClip(x + translateX, y + translateY, w, h);
	}

	/** Intersects the clip with the rectangle. */
	public final void clipRect(int x, int y, int w, int h)
	{
		int left = Math.max(clipX, x + translateX);
		int top = Math.max(clipY, y + translateY);
		int right = Math.min(clipX + clipWidth, x + translateX + w);
		int bottom = Math.min(clipY + clipHeight, y + translateY + h);
		applyClip(left, top, right - left, bottom - top);
	}

	public final int getClipX()
	{
		return clipX - translateX;
	}

	public final int getClipY()
	{
		return clipY - translateY;
	}

	public final int getClipWidth()
	{
		return clipWidth;
	}

	public final int getClipHeight()
	{
		return clipHeight;
	}

	public final void fillRect(int x, int y, int w, int h)
	{
		if (w > 0 && h > 0)
		{
			canvas.drawRect(x, y, x + w, y + h, fillPaint);
		}
	}

	/** The outline covers w + 1 by h + 1 pixels. */
	public final void drawRect(int x, int y, int w, int h)
	{
		if (w < 0 || h < 0)
		{
			return;
		}
		canvas.drawRect(x, y, x + w + 1, y + 1, fillPaint);
		canvas.drawRect(x, y + h, x + w + 1, y + h + 1, fillPaint);
		canvas.drawRect(x, y, x + 1, y + h + 1, fillPaint);
		canvas.drawRect(x + w, y, x + w + 1, y + h + 1, fillPaint);
	}

	/** Both end points included. */
	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		if (x1 == x2 && y1 == y2)
		{
			canvas.drawRect(x1, y1, x1 + 1, y1 + 1, fillPaint);
			return;
		}
		canvas.drawLine(x1 + 0.5F, y1 + 0.5F, x2 + 0.5F, y2 + 0.5F, strokePaint);
	}

	/** Angles in degrees, counter-clockwise from 3 o'clock. */
	public final void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle)
	{
		canvas.drawArc(new RectF(x + 0.5F, y + 0.5F, x + w + 0.5F, y + h + 0.5F), -startAngle, -arcAngle, false, strokePaint);
	}

	public final void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle)
	{
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, true, fillPaint);
	}

	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		canvas.drawPath(path, fillPaint);
	}

	public final void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight)
	{
		canvas.drawRoundRect(new RectF(x, y, x + w, y + h), arcWidth / 2.0F, arcHeight / 2.0F, fillPaint);
	}

	public final void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight)
	{
		canvas.drawRoundRect(new RectF(x + 0.5F, y + 0.5F, x + w + 0.5F, y + h + 0.5F), arcWidth / 2.0F, arcHeight / 2.0F, strokePaint);
	}

	public final void drawString(String text, int x, int y, int anchor)
	{
		Paint paint = font.applyTo(textPaint);
		if ((anchor & 1) != 0)
		{
			x -= Math.round(paint.measureText(text) / 2.0F);
		}
		else if ((anchor & 8) != 0)
		{
			x -= Math.round(paint.measureText(text));
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float baseline;
		if ((anchor & 64) != 0)
		{
			baseline = y;
		}
		else if ((anchor & 32) != 0)
		{
			baseline = y - metrics.descent;
		}
		else if ((anchor & 2) != 0)
		{
			baseline = y - (metrics.ascent + metrics.descent) / 2.0F;
		}
		else
		{
			baseline = y - metrics.ascent;
		}
		canvas.drawText(text, x, baseline, paint);
	}

	public final void drawImage(Image image, int x, int y, int anchor)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		canvas.drawBitmap(image.bitmap, anchorX(x, w, anchor), anchorY(y, h, anchor), imagePaint);
	}

	/**
	 * The w x h region at (srcX, srcY) of the image, turned by transform (0 none,
	 * 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90;
	 * rotations clockwise), placed by the anchor on the turned size.
	 */
	public final void drawRegion(Image image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor)
	{
		if (w <= 0 || h <= 0)
		{
			return;
		}
		boolean swap = transform >= 4;
		int dw = swap ? h : w;
		int dh = swap ? w : h;
		// Destination = (a*u + b*v + c, d*u + e*v + f) for a point (u, v) of the region.
		float a = 0, b = 0, c = 0, d = 0, e = 0, f = 0;
		switch (transform)
		{
		case 1:
			a = 1; e = -1; f = h;
			break;
		case 2:
			a = -1; c = w; e = 1;
			break;
		case 3:
			a = -1; c = w; e = -1; f = h;
			break;
		case 4:
			b = 1; d = 1;
			break;
		case 5:
			b = -1; c = h; d = 1;
			break;
		case 6:
			b = 1; d = -1; f = w;
			break;
		case 7:
			b = -1; c = h; d = -1; f = w;
			break;
		default:
			a = 1; e = 1;
			break;
		}
		Matrix matrix = new Matrix();
		matrix.setValues(new float[] { a, b, c, d, e, f, 0, 0, 1 });
		canvas.save();
		canvas.translate(anchorX(x, dw, anchor), anchorY(y, dh, anchor));
		canvas.concat(matrix);
		canvas.drawBitmap(image.bitmap, new Rect(srcX, srcY, srcX + w, srcY + h), new RectF(0, 0, w, h), imagePaint);
		canvas.restore();
	}

	/** Draws w x h pixels from rgb (rows scanlength apart); without processAlpha all opaque. */
	public final void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha)
	{
		if (w <= 0 || h <= 0)
		{
			return;
		}
		int[] pixels = new int[w * h];
		for (int row = 0; row < h; row++)
		{
			int from = offset + row * scanlength;
			for (int col = 0; col < w; col++)
			{
				pixels[row * w + col] = processAlpha ? rgb[from + col] : rgb[from + col] | 0xFF000000;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		canvas.drawBitmap(bmp, x, y, imagePaint);
	}

	private static int anchorX(int x, int w, int anchor)
	{
		if ((anchor & 1) != 0)
		{
			return x - w / 2;
		}
		if ((anchor & 8) != 0)
		{
			return x - w;
		}
		return x;
	}

	private static int anchorY(int y, int h, int anchor)
	{
		if ((anchor & 2) != 0)
		{
			return y - h / 2;
		}
		if ((anchor & 32) != 0)
		{
			return y - h;
		}
		return y;
	}
}
