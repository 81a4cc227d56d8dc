/*
 * Turns Android touch events into pointer calls on a GameCanvas, one call per tracked pointer.
 * Per-pointer arrays, indexed by pointer id and sized by GameCanvas.maxPointers, keep each
 * pointer's last canvas position and state. They are created on the first event. Before every
 * press, drag or release call, the reflective callback is first invoked with that pointer's id.
 */
package javax.microedition.controls;

import android.view.MotionEvent;

import java.lang.reflect.Method;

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
   * Any exception from the reflective call is swallowed, and the pointer call that follows still
   * runs.
   */
  private void setPointerId(int pointerId) {
    try
    {
      callback.invoke(target, new Object[] {new Integer(pointerId) });
    }
    catch (Exception ignored) {}
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent motionEvent)
  {
    // Every slot starts released at (-1, -1), so the up and cancel loops skip slots that were
    // never pressed.
    if (pointerXs == null)
    {
      pointerXs = new float[GameCanvas.maxPointers];
      pointerYs = new float[GameCanvas.maxPointers];
      pointerStates = new int[GameCanvas.maxPointers];
      for (int slot = 0; slot < GameCanvas.maxPointers; slot++)
      {
        pointerXs[slot] = -1.0F;
        pointerYs[slot] = -1.0F;
        pointerStates[slot] = 1;
      }
    }
    
    int action = motionEvent.getActionMasked();
    int actionIndex = motionEvent.getActionIndex();
    int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
    int pointerCount = motionEvent.getPointerCount();
    // Raw coordinates are divided by the scale, then shifted by the offset: raw x 300 with scale
    // 1.5 and offset 20 gives 180. The int casts below truncate toward zero.
    float x = motionEvent.getX(actionIndex) / GameCanvas.pointerScaleX - GameCanvas.pointerOffsetX;
    float y = motionEvent.getY(actionIndex) / GameCanvas.pointerScaleY - GameCanvas.pointerOffsetY;
    // Pointer states: 0 pressed, 1 released, 2 dragged
    switch (action)
    {
    // ACTION_DOWN presses the pointer that went down, and also presses any other pointer listed in
    // the same event.
    case MotionEvent.ACTION_DOWN: 
      if (pointerId < GameCanvas.maxPointers)
      {
        setPointerId(pointerId);
        target.handlePointerPressed((int)x, (int)y);
        pointerXs[pointerId] = x;
        pointerYs[pointerId] = y;
        pointerStates[pointerId] = 0;
      }
      
      if (pointerCount > 1) {
        for (int i = 0; i < pointerCount; i++) {
          if (i != actionIndex)
          {
            int id = motionEvent.getPointerId(i);
            x = motionEvent.getX(i) / GameCanvas.pointerScaleX - GameCanvas.pointerOffsetX;
            y = motionEvent.getY(i) / GameCanvas.pointerScaleY - GameCanvas.pointerOffsetY;
            setPointerId(id);
            target.handlePointerPressed((int)x, (int)y);
            
            pointerXs[id] = x;
            pointerYs[id] = y;
            pointerStates[id] = 0;
          }
        }
      }
      
      break;
    // The last pointer lifted is released either at its stored position or at (-1, -1), as
    // releaseAtLastPosition decides. Any other slot not yet released is then released the same
    // way. This loop walks slots 0 to maxPointers-1, not event indices.
    case MotionEvent.ACTION_UP: 
      if (pointerId < GameCanvas.maxPointers)
      {
        setPointerId(pointerId);
        if (target.releaseAtLastPosition) {
          target.handlePointerReleased((int)pointerXs[pointerId], (int)pointerYs[pointerId]);
        } else {
          target.handlePointerReleased(-1, -1);
        }
        pointerStates[pointerId] = 1;
      }
      
      if (pointerCount > 1) {
        for (int i = 0; i < GameCanvas.maxPointers; i++) {
          if ((i != pointerId) && (pointerStates[i] != 1))
          {
            setPointerId(i);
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
    // A move event carries no pointer index, so getActionIndex gives 0. The pointer at index 0 is
    // dragged first, and the loop drags the rest.
    case MotionEvent.ACTION_MOVE: 
      if (pointerId < GameCanvas.maxPointers)
      {
        setPointerId(pointerId);
        target.handlePointerDragged((int)x, (int)y);
        pointerXs[pointerId] = x;
        pointerYs[pointerId] = y;
        pointerStates[pointerId] = 2;
      }
      
      if (pointerCount > 1) {
        for (int i = 0; i < pointerCount; i++) {
          if ((i != actionIndex) && (motionEvent.getPointerId(i) < GameCanvas.maxPointers))
          {
            int id = motionEvent.getPointerId(i);
            x = motionEvent.getX(i) / GameCanvas.pointerScaleX - GameCanvas.pointerOffsetX;
            y = motionEvent.getY(i) / GameCanvas.pointerScaleY - GameCanvas.pointerOffsetY;
            setPointerId(id);
            target.handlePointerDragged((int)x, (int)y);
            
            pointerXs[id] = x;
            pointerYs[id] = y;
            pointerStates[id] = 2;
          }
        }
      }
      
      break;
    // Cancel releases every pointer still down at (-1, -1), whatever releaseAtLastPosition says,
    // and is the one action that returns false.
    case MotionEvent.ACTION_CANCEL: 
      new StringBuilder("Canvas FroyoMotionHandler cancel ").append(pointerId).append(" numPointers:").append(pointerCount);
      
      if (pointerId < GameCanvas.maxPointers)
      {
        setPointerId(pointerId);
        target.handlePointerReleased(-1, -1);
        pointerStates[pointerId] = 1;
      }
      
      if (pointerCount > 1) {
        for (int i = 0; i < GameCanvas.maxPointers; i++) {
          if ((i != pointerId) && (pointerStates[i] != 1))
          {
            setPointerId(i);
            target.handlePointerReleased(-1, -1);
            pointerStates[i] = 1;
          }
        }
      }
      
      return false;
    // A new pointer is pressed. Every other pointer in the event is reported as dragged to its
    // current position, which sets its state to 2 even if it had not moved.
    case MotionEvent.ACTION_POINTER_DOWN: 
      if (pointerId < GameCanvas.maxPointers)
      {
        setPointerId(pointerId);
        target.handlePointerPressed((int)x, (int)y);
        pointerXs[pointerId] = x;
        pointerYs[pointerId] = y;
        pointerStates[pointerId] = 0;
      }
      
      for (int i = 0; i < pointerCount; i++) {
        if ((i != actionIndex) && (motionEvent.getPointerId(i) < GameCanvas.maxPointers))
        {
          int id = motionEvent.getPointerId(i);
          x = motionEvent.getX(i) / GameCanvas.pointerScaleX - GameCanvas.pointerOffsetX;
          y = motionEvent.getY(i) / GameCanvas.pointerScaleY - GameCanvas.pointerOffsetY;
          setPointerId(id);
          target.handlePointerDragged((int)x, (int)y);
          
          pointerXs[id] = x;
          pointerYs[id] = y;
          pointerStates[id] = 2;
        }
      }
      
      break;
    // A lifted secondary pointer is released as in ACTION_UP, while the pointers still down each
    // get a drag at their current positions.
    case MotionEvent.ACTION_POINTER_UP: 
      if (pointerId < GameCanvas.maxPointers)
      {
        setPointerId(pointerId);
        if (target.releaseAtLastPosition) {
          target.handlePointerReleased((int)pointerXs[pointerId], (int)pointerYs[pointerId]);
        } else {
          target.handlePointerReleased(-1, -1);
        }
        pointerStates[pointerId] = 1;
      }
      
      for (int i = 0; i < pointerCount; i++) {
        if ((i != actionIndex) && (motionEvent.getPointerId(i) < GameCanvas.maxPointers))
        {
          int id = motionEvent.getPointerId(i);
          x = motionEvent.getX(i) / GameCanvas.pointerScaleX - GameCanvas.pointerOffsetX;
          y = motionEvent.getY(i) / GameCanvas.pointerScaleY - GameCanvas.pointerOffsetY;
          setPointerId(id);
          target.handlePointerDragged((int)x, (int)y);
          
          pointerXs[id] = x;
          pointerYs[id] = y;
          pointerStates[id] = 2;
        }
      }
      
      break;
    }
    
    // Every other action, including unhandled ones, returns true.
    return true;
  }
}
