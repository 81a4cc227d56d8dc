package javax.microedition.controls;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.wrapper.ActivityProvider;

import java.util.ArrayList;

public abstract class GameScreen
{

	/** Reference to the game view that corresponds to this screen */
	private GameView			view;
	public ArrayList	sprites;
	
	/**
	 * Builds its view from the provider's context, so a context must be available before any
	 * screen is constructed.
	 */
	public GameScreen()
	{
		sprites = new ArrayList();
		view = new GameView( ActivityProvider.getContext(), this );
	}
	
	/** Invalidates the content of the view of the game screen */
	public final void invalidateView()
	{
		// postInvalidate may be called from any thread; the redraw happens later on the UI thread.
		view.postInvalidate();
	}
	
	/**
	 * Returns false by default, so an unhandled key is not consumed.
	 */
	public boolean onKeyEvent( final KeyEvent ke )
	{
		return false;
	}
	
	public void onKeyState( final int key, final boolean isDown )
	{
	
	}
	
	public void onResize( final int width, final int height )
	{
	
	}
	
	/**
	 * Both sizes read the view and are 0 until it has been laid out.
	 */
	public int getHeight()
	{
		return view.getHeight();
	}
	
	public int getWidth()
	{
		return view.getWidth();
	}
	
	/** Method called when the view of the game screen should be drawn
	 * @param canvas - reference to the canvas to draw to */
	protected void onDraw( final Canvas canvas )
	{
	
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent) */
	public boolean onTouchEvent( final MotionEvent me )
	{
		return false;
	}

	public void onWindowFocusChanged( boolean hasFocus )
	{}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	/** @return - the view representation of the game screen */
	public final GameView getView()
	{
		return view;
	}
}
