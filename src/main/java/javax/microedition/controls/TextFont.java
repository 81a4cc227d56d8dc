package javax.microedition.controls;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class TextFont
{
	/**
	 * Font sizes configuration
	 */
	private static float[] sizes = {
	14, 11, 18 };

	/** Default instance of a text font */
	private static TextFont defaultInstance = null;
	
	/** Lookup table of the typefaces for each combination of font face and font style. */
	private static Typeface[] typefaces = new Typeface[8];
	/** Style bits requested by each entry's index from the {@link TextFont#typefaces} array that its typeface lacks;
	 * they are applied as fake bold and text skew. */
	private static byte[] fakeStyles;

	/** Shared paint object used for measuring strings. */
	private static Paint defaultPaint;

	static
	{
		fakeStyles = new byte[8];
		String fontFamily;
		// face
		for( int i = 0; i < 8; i++ )
		{
			if( ( i & 4 ) != 0 )
			{
				fontFamily = "monospace";
			}
			else
			{
				fontFamily = null;
			}
			// style
			typefaces[i] = Typeface.create( fontFamily, i & 3 );

			// Keeps the requested style bits that the created typeface lacks. For example, asking
			// for 3 and getting 1 stores 2, and applyTo fakes that bit with skew.
			fakeStyles[i] = ( byte ) ( ( i & 3 ) & ( ~typefaces[i].getStyle() ) );
		}
		defaultPaint = new Paint();
		defaultPaint.setAntiAlias( true );
	}
	
	/**
	 * Font face
	 */
	private byte fFace;
	/**
	 * Font style; bit 0 bold, bit 1 italic
	 */
	private byte fStyle;
	private byte fSize;
	private byte fontHeight;
	
	public static TextFont getDefault()
	{
		if( defaultInstance == null )
		{
			defaultInstance = new TextFont( 0, 0, 0 );
		}
		return defaultInstance;
	}
	
	public static TextFont getFont( int face, int style, int size )
	{
		// Only styles 0, 1, 2 and 4 are accepted; any other value throws IllegalArgumentException.
		if( style != 1 & style != 2 & style != 0 & style != 4 )
		{
			throw new IllegalArgumentException();
		}
		// Every font returned here uses face 0 and size 8, which selects sizes[1] (11). Style 4
		// passes the check but is masked by & 3, so it renders as plain.
		return new TextFont( 0, style, 8 );
	}

	private TextFont( int face, int style, int size )
	{
		this.fFace = ( byte ) face;
		this.fStyle = ( byte ) style;
		this.fSize = ( byte ) size;

		// The paint is shared, so measuring is locked to keep other settings from leaking in.
		synchronized( defaultPaint )
		{
			final Paint paint = applyTo( defaultPaint );
			final int ascent = Math.round( paint.ascent() );
			// Ascent is negative. With ascent -13 and descent 4, the height is 17.
			fontHeight = ( byte ) ( Math.round( paint.descent() ) - ascent );
		}
	}

	public final Paint applyTo( Paint paint )
	{
		// Style bits fill 0 to 1, and face bit 32 shifted right by 3 becomes bit 2, which selects
		// the monospace entries.
		final byte fakeStyle = fakeStyles[( fStyle & 3 ) | ( ( fFace & 32 ) >> 3 )];
		paint.setTypeface( typefaces[( fStyle & 3 ) | ( ( fFace & 32 ) >> 3 )] );
		// The size index is fSize >> 3: 0 gives 14, 8 gives 11 and 16 gives 18. Values of 24 and
		// above are out of range.
		paint.setTextSize( sizes[fSize >> 3] );
		paint.setFakeBoldText( ( fakeStyle & 1 ) != 0 );
		paint.setTextSkewX( ( fakeStyle & 2 ) != 0 ? 0.25F : 0.0F );
		return paint;
	}

	public final int stringWidth( String text )
	{
		// A null string throws NullPointerException.
		int textLength = text.length();
		return Math.round( applyTo( defaultPaint ).measureText( text, 0, textLength ) );
	}

	public final int getHeight()
	{
		return fontHeight;
	}
}
