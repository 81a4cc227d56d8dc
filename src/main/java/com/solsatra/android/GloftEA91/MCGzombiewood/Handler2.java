/*
 * Declares an input and lifecycle handler: key, pointer, tap and drag events arrive with int
 * arguments, while navigation, paging, show/hide and update steps take none. It has no constants
 * and no state. Many methods share exact signatures with Menu2, such as handleFire and
 * handleScroll, and drawForeground and loadResources match Sprite, so a class implementing both
 * writes each once.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

public interface Handler2 {
   boolean canHandle();

   void handleStart();

   void handleStop();

   void handlePause();

   void handleResume();

   void handleBack();

   void handleConfirm();

   void handleCancel();

   void handleSelect();

   /**
    * Six boolean queries (canHandle, isHandled, isBlocking, isFocused, isModal, isPressed) stand
    * apart; the interface links none of them.
    */
   boolean isHandled();

   boolean isBlocking();

   void handleUp();

   void handleDown();

   void handleDrag(int first, int second, int third, int fourth);

   void handleKeyPressed(int value);

   void handleKeyReleased(int value);

   void handleKeyRepeated(int value);

   /**
    * Pointer and tap events take three ints each, while handleDrag takes four and handleScroll
    * two.
    */
   void handlePointerPressed(int first, int second, int third);

   void handlePointerReleased(int first, int second, int third);

   void handlePointerDragged(int first, int second, int third);

   void handlePointerMoved(int first, int second, int third);

   void loadResources();

   void handleRight();

   boolean isFocused();

   void handleFire();

   void handleMenu();

   void handleSoftLeft();

   void handleSoftRight();

   void handleShow();

   void handleHide();

   void handleEnter();

   void handleExit();

   void handleUpdate();

   void handlePaint();

   void handleFocus();

   boolean isModal();

   void handleBlur();

   void handleOpen();

   void handleClose();

   void handleRefresh();

   void handleReset();

   void handleTick();

   void handleTimeout();

   void handleScrollUp();

   void handleScrollDown();

   void handleNextPage();

   void handlePreviousPage();

   void handleFirstItem();

   void handleLastItem();

   void handleNextItem();

   void handlePreviousItem();

   void handleActivate();

   void handleDeactivate();

   void handleLoad();

   void drawForeground();

   void handleTap(int first, int second, int third);

   void handleDoubleTap(int first, int second, int third);

   void handleLongPress();

   boolean isPressed();

   void handleCommand(int value);

   void handleAction(int value);

   void handleEvent(int value);

   void handleScroll(int first, int second);
}
