/*
 * Declares a menu component: menu data passed as a byte array plus an int, item text, enablement
 * and selection, scrolling and paging, drawing of items, frame, cursor and scroll bar, and
 * callbacks for open, close, confirm and exit. It also declares four int constants. Many
 * signatures match Handler2 and Sprite exactly, so a class implementing them together writes each
 * shared method once.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

public interface Menu2 {
   /**
    * Interface constants are implicitly public static final; rowSpacing and colSpacing also exist
    * in LayoutConstants, ScaleConstants and ViewConstants, so a class implementing Menu2 with one
    * of those must qualify the name, since an unqualified use is ambiguous and won't compile.
    */
   int rowSpacing = 20;
   int colSpacing = 5;
   int itemRowSpacing = 0;
   int itemColSpacing = 40;

   void loadMenuData(byte[] bytes, int value);

   void openMenu();

   void closeMenu();

   void showMenu();

   void hideMenu();

   void refreshMenu();

   void resetMenu();

   void layoutMenu();

   void scrollMenuUp();

   void scrollMenuDown();

   void selectNextItem();

   int getSelectedIndex();

   void selectPreviousItem();

   /**
    * setSelection takes two ints while setSelectedIndex takes one; getSelectedIndex reads back a
    * single int.
    */
   void setSelection(int first, int second);

   void drawMenuItem(int first, int second, int third, int fourth, int fifth);

   void setItems(String[] items, int value);

   void drawMenuBox(int first, int second, int third, int fourth);

   void drawMenuFrame(int first, int second, int third, int fourth);

   void setSelectedIndex(int value);

   boolean isItemEnabled(int value);

   void setItemEnabled(int value, boolean enabled);

   void handleKeyRepeated(int value);

   String getItemText(int first, int second);

   void setScroll(int first, int second);

   void drawLine(int first, int second, int third, int fourth, int fifth);

   int getItemCount();

   int getVisibleCount();

   void handleRight();

   boolean isFocused();

   boolean isClosing();

   void setCounter(int value);

   void setStyle(int value);

   void setColumn(int value);

   void setColumnValue(int first, int second);

   void setRow(int value);

   void setPage(int value);

   void setCursor(int value);

   void setFont(int value);

   void saveMenuData(byte[] bytes, int value);

   void onMenuClosed();

   void handleFire();

   void handleMenu();

   void handleSoftLeft();

   void onConfirm();

   void handleSoftRight();

   void handleShow();

   void handleHide();

   void handleEnter();

   void handleExit();

   void handleUpdate();

   void handleFocus();

   void onMenuExit();

   void handleBlur();

   void onMenuExitRequested();

   void handleOpen();

   void setDrawOrder(int value);

   void onMenuPaint();

   void handleRefresh();

   void handleReset();

   void onMenuScroll();

   void onPageNext();

   void onPagePrevious();

   void onMenuReset();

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

   void onSubmit();

   void onClear();

   void onHelp();

   void drawMenuIcon(int first, int second, int third, int fourth, int fifth);

   void handleDeactivate();

   void drawArrow(int first, int second);

   void drawMenuCursor(int first, int second);

   void handleLoad();

   void drawMenuItems();

   boolean isMenuAnimating();

   void drawScrollBar();

   void drawSoftKeys();

   void drawHighlight();

   void drawBorder();

   /**
    * setMenuOwner, setPreview and setMenuIcon each take a Sprite, and getItemSprite returns one by
    * index, tying menus to the Sprite contract.
    */
   void setMenuOwner(Sprite sprite);

   void setPreview(Sprite sprite);

   void setMenuIcon(Sprite sprite);

   short[] getMenuLayout();

   Sprite getItemSprite(int value);

   String getItemLabel(int value);

   void removeItem(int value);

   void addItem(int value);

   void handleScroll(int first, int second);

   void setItemPosition(int first, int second);
}
