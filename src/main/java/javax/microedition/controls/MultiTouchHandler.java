package javax.microedition.controls;

import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Turns Android touch events into canvas press, drag and release calls. It keeps the last position
 * and state of each pointer id in slots 0 to maxPointers-1.
 */
final class MultiTouchHandler
  implements TouchEventHandler
{
  private float[] pointerXs;
  private float[] pointerYs;
  private int[] pointerStates;
  private GameCanvas target;
  private Method callback;
  
  public MultiTouchHandler(GameCanvas canvas, Method pointerCallback)
  {
    target = canvas;
    callback = pointerCallback;
  }
  
  /**
   * Passes the pointer id to the reflected callback before each canvas call. Any exception is
   * swallowed, so a failing callback never stops event handling.
   */
  private void resetPointer(int pid) {
    try
    {
      callback.invoke(target, new Object[] {new Integer(pid) });
    }
    catch (Exception ignored) {}
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent motionEvent)
  {
    // The arrays are allocated on the first event, so maxPointers must already be set. Every slot
    // starts released at (-1, -1).
    if (pointerXs == null)
    {
      pointerXs = new float[GameCanvas.maxPointers];
      pointerYs = new float[GameCanvas.maxPointers];
      pointerStates = new int[GameCanvas.maxPointers];
      for (int n = 0; n < GameCanvas.maxPointers; n++)
      {
        pointerXs[n] = -1.0F;
        pointerYs[n] = -1.0F;
        pointerStates[n] = 1;
      }
    }
    
    int actionmasked = motionEvent.getActionMasked();
    int actionindex = motionEvent.getActionIndex();
    int np = motionEvent.getPointerId(motionEvent.getActionIndex());
    int npointers = motionEvent.getPointerCount();
    // Maps screen to canvas coordinates: raw 480 with scale 2.0 and offset 10 gives 230. The int
    // casts below truncate toward zero.
    float x = motionEvent.getX(actionindex) / GameCanvas.pointerScaleX - GameCanvas.pointerOffsetX;
    float y = motionEvent.getY(actionindex) / GameCanvas.pointerScaleY - GameCanvas.pointerOffsetY;
    // Pointer states: 0 pressed, 1 released, 2 dragged
    switch (actionmasked)
    {
    // ACTION_DOWN, the first finger. Pointer ids at or above maxPointers get no slot and are
    // skipped.
    case MotionEvent.ACTION_DOWN: 
      if (np < GameCanvas.maxPointers)
      {
        resetPointer(np);
        target.handlePointerPressed((int)x, (int)y);
        pointerXs[np] = x;
        pointerYs[np] = y;
        pointerStates[np] = 0;
      }
      
      if (npointers > 1) {
        for (int i = 0; i < npointers; i++) {
          if (i != actionindex)
          {
            int n = motionEvent.getPointerId(i);
            x = motionEvent.getX(i) / GameCanvas.pointerScaleX - GameCanvas.pointerOffsetX;
            y = motionEvent.getY(i) / GameCanvas.pointerScaleY - GameCanvas.pointerOffsetY;
            resetPointer(n);
            target.handlePointerPressed((int)x, (int)y);
            
            pointerXs[n] = x;
            pointerYs[n] = y;
            pointerStates[n] = 0;
          }
        }
      }
      
      break;
    case MotionEvent.ACTION_UP: 
      if (np < GameCanvas.maxPointers)
      {
        resetPointer(np);
        // With releaseAtLastPosition the release is reported at the slot's last stored point,
        // otherwise at (-1, -1).
        if (target.releaseAtLastPosition) {
          target.handlePointerReleased((int)pointerXs[np], (int)pointerYs[np]);
        } else {
          target.handlePointerReleased(-1, -1);
        }
        pointerStates[np] = 1;
      }
      
      if (npointers > 1) {
        // Walks slots rather than pointer indices, so every slot still pressed or dragged gets a
        // release.
        for (int i = 0; i < GameCanvas.maxPointers; i++) {
          if ((i != np) && (pointerStates[i] != 1))
          {
            resetPointer(i);
            if (target.releaseAtLastPosition) {
              target.handlePointerReleased((int)pointerXs[i], (int)pointerYs[i]);
            } else {
              target.handlePointerReleased(-1, -1);
            }
            pointerStates[i] = 1;
          }
        }
      }
      
      break;
    case MotionEvent.ACTION_MOVE: 
      // A move has action index 0, so this handles the first pointer and the loop reports the rest
      // as drags.
      if (np < GameCanvas.maxPointers)
      {
        resetPointer(np);
        target.handlePointerDragged((int)x, (int)y);
        pointerXs[np] = x;
        pointerYs[np] = y;
        pointerStates[np] = 2;
      }
      
      if (npointers > 1) {
        for (int i = 0; i < npointers; i++) {
          if ((i != actionindex) && (motionEvent.getPointerId(i) < GameCanvas.maxPointers))
          {
            int n = motionEvent.getPointerId(i);
            x = motionEvent.getX(i) / GameCanvas.pointerScaleX - GameCanvas.pointerOffsetX;
            y = motionEvent.getY(i) / GameCanvas.pointerScaleY - GameCanvas.pointerOffsetY;
            resetPointer(n);
            target.handlePointerDragged((int)x, (int)y);
            
            pointerXs[n] = x;
            pointerYs[n] = y;
            pointerStates[n] = 2;
          }
        }
      }
      
      break;
    // ACTION_CANCEL always releases at (-1, -1), and the method returns false instead of true.
    case MotionEvent.ACTION_CANCEL: 
      new StringBuilder("Canvas FroyoMotionHandler cancel ").append(np).append(" numPointers:").append(npointers);
      
      if (np < GameCanvas.maxPointers)
      {
        resetPointer(np);
        target.handlePointerReleased(-1, -1);
        pointerStates[np] = 1;
      }
      
      if (npointers > 1) {
        for (int i = 0; i < GameCanvas.maxPointers; i++) {
          if ((i != np) && (pointerStates[i] != 1))
          {
            resetPointer(i);
            target.handlePointerReleased(-1, -1);
            pointerStates[i] = 1;
          }
        }
      }
      
      return false;
    // ACTION_POINTER_DOWN: the new finger is a press, and fingers already down are reported again
    // as drags.
    case MotionEvent.ACTION_POINTER_DOWN: 
      if (np < GameCanvas.maxPointers)
      {
        resetPointer(np);
        target.handlePointerPressed((int)x, (int)y);
        pointerXs[np] = x;
        pointerYs[np] = y;
        pointerStates[np] = 0;
      }
      
      for (int i = 0; i < npointers; i++) {
        if ((i != actionindex) && (motionEvent.getPointerId(i) < GameCanvas.maxPointers))
        {
          int n = motionEvent.getPointerId(i);
          x = motionEvent.getX(i) / GameCanvas.pointerScaleX - GameCanvas.pointerOffsetX;
          y = motionEvent.getY(i) / GameCanvas.pointerScaleY - GameCanvas.pointerOffsetY;
          resetPointer(n);
          target.handlePointerDragged((int)x, (int)y);
          
          pointerXs[n] = x;
          pointerYs[n] = y;
          pointerStates[n] = 2;
        }
      }
      
      break;
    // ACTION_POINTER_UP: the lifted finger is released, and the others are reported as drags at
    // their current points.
    case MotionEvent.ACTION_POINTER_UP: 
      if (np < GameCanvas.maxPointers)
      {
        resetPointer(np);
        if (target.releaseAtLastPosition) {
          target.handlePointerReleased((int)pointerXs[np], (int)pointerYs[np]);
        } else {
          target.handlePointerReleased(-1, -1);
        }
        pointerStates[np] = 1;
      }
      
      for (int i = 0; i < npointers; i++) {
        if ((i != actionindex) && (motionEvent.getPointerId(i) < GameCanvas.maxPointers))
        {
          int n = motionEvent.getPointerId(i);
          x = motionEvent.getX(i) / GameCanvas.pointerScaleX - GameCanvas.pointerOffsetX;
          y = motionEvent.getY(i) / GameCanvas.pointerScaleY - GameCanvas.pointerOffsetY;
          resetPointer(n);
          target.handlePointerDragged((int)x, (int)y);
          
          pointerXs[n] = x;
          pointerYs[n] = y;
          pointerStates[n] = 2;
        }
      }
      
      break;
    }
    
    return true;
  }
}
