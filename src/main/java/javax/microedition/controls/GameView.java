package javax.microedition.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.FocusHelper;

/**
 * An Android view that hands all key, touch, draw and focus callbacks to its GameScreen. The
 * screen must be non-null, or every callback throws.
 */
public final class GameView extends View
{
	/** Reference to the game screen that represents it */
	private GameScreen	screen;
	
	/** Sole constructor
	 * @param ctx - reference to the context 
	 * @param parent - reference to the game screen */
	public GameView( final Context ctx, final GameScreen parent )
	{
		super( ctx );
		
		screen = parent;
	}
	
	public final boolean handleKey( final KeyEvent ke )
	{
		return screen.onKeyEvent( ke );
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas) */
	@Override
	protected final void onDraw( final Canvas c )
	{
		screen.onDraw( c );
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent) */
	@Override
	public final boolean onTouchEvent( final MotionEvent me )
	{
		return screen.onTouchEvent( me );
	}
	
	@Override
	public final void onWindowFocusChanged( boolean hasFocus )
	{
		// The focus flag goes through FocusHelper first, so the screen sees the adjusted value,
		// not the raw window state.
		hasFocus = FocusHelper.handleFocusChange( hasFocus );
		screen.onWindowFocusChanged( hasFocus );
	}
}
