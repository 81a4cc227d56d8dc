/*
 * Runs after a button is laid out, stores the button's screen position in ClassicControls, and
 * builds the touch polygons for buttons indexed 0 to 7. Even indices (0, 2, 4, 6) each build a
 * four-point shape from their own bounds into key1Points, key3Points, key7Points or key9Points.
 * Odd indices build five-point shapes into leftPoints, upPoints, rightPoints and downPoints by
 * copying corners from those lists and reading a neighbour's stored bounds. All results go into
 * static arrays and lists on ClassicControls, so the order in which the layouts fire matters.
 */
package javax.microedition.controls;

import android.widget.ImageButton;

final class ButtonLayoutListener
		implements
			android.view.ViewTreeObserver.OnGlobalLayoutListener
{

	/**
	 * Button being measured; the listener also removes itself from this button's view tree
	 * observer.
	 */
	private ImageButton	button;
	/**
	 * Row used in ClassicControls.buttonBounds and buttonBoundsBackup, and the switch key that
	 * picks which shape is built.
	 */
	private int			index;

	public final void onGlobalLayout()
	{
		// Below API 16 the listener stays registered, so each later layout pass rewrites the
		// bounds and appends another set of points to the same lists; the get(0) to get(3) reads
		// still see the first set.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		int[] loc = new int[2];
		// getLocationOnScreen gives absolute screen coordinates, so every bound and point here is
		// in screen space rather than relative to the view.
		button.getLocationOnScreen(loc);

		// Only x and y are written here; columns 2 and 3 are read as width and height and must
		// already be filled in.
		ClassicControls.buttonBounds[index][0] = loc[0];
		ClassicControls.buttonBounds[index][1] = loc[1];

		// The backup row is stored as left, right, top, bottom: a button at (100, 200) sized 60 by
		// 40 gives 100, 160, 200, 240.
		ClassicControls.buttonBoundsBackup[index][0] = ClassicControls.buttonBounds[index][0];
		ClassicControls.buttonBoundsBackup[index][1] = ClassicControls.buttonBounds[index][0]
				+ ClassicControls.buttonBounds[index][2];
		ClassicControls.buttonBoundsBackup[index][2] = ClassicControls.buttonBounds[index][1];
		ClassicControls.buttonBoundsBackup[index][3] = ClassicControls.buttonBounds[index][1]
				+ ClassicControls.buttonBounds[index][3];

		StringBuilder builder = new StringBuilder(
				"Get Button Position: ");
		builder.append(index).append(" = ")
				.append(ClassicControls.buttonBounds[index][0]).append(" : ")
				.append(ClassicControls.buttonBounds[index][1]).append(" : ")
				.append(ClassicControls.buttonBounds[index][2]).append(" : ")
				.append(ClassicControls.buttonBounds[index][3]);

		builder = new StringBuilder(
				"Get Button Position: ");
		builder.append(index).append(" WH = ")
				.append(ClassicControls.buttonBoundsBackup[index][0])
				.append(":")
				.append(ClassicControls.buttonBoundsBackup[index][1])
				.append(" - ")
				.append(ClassicControls.buttonBoundsBackup[index][2])
				.append(":")
				.append(ClassicControls.buttonBoundsBackup[index][3]);

		if (index == 0)
		{
			// With the same numbers, button 0's right-edge midpoint becomes origin: (160, 220).
			ClassicControls.origin.pointX = loc[0]
					+ ClassicControls.buttonBounds[index][2];
			ClassicControls.origin.pointY = loc[1]
					+ ClassicControls.buttonBounds[index][3] / 2;
			builder = new StringBuilder("PCenter: ");
			builder.append(ClassicControls.origin.pointX).append(" - ")
					.append(ClassicControls.origin.pointY);

		}
		// These float edges are combined with integer divisions of the width and height, so
		// fractions are dropped before the sum (40 / 16 is 2, not 2.5).
		float buttonRight = loc[0] + ClassicControls.buttonBounds[index][2];
		float buttonBottom = loc[1] + ClassicControls.buttonBounds[index][3];

		// Five points are created every time, but each case adds only the ones it fills; an index
		// outside 0 to 7 adds none.
		TouchPoint point1 = new TouchPoint();
		TouchPoint point2 = new TouchPoint();
		TouchPoint point3 = new TouchPoint();
		TouchPoint point4 = new TouchPoint();
		TouchPoint point5 = new TouchPoint();

		switch (index)
		{
			// Button 0's shape reaches w/10 left of the button and h/4 plus keyOffset above and
			// below it, while its right side sits inside the button. With loc (100, 200), size 60
			// by 40 and keyOffset 0, the corners are (94, 190), (145, 212), (145, 228), (94, 250).
			case 0:
				/**
				 * 1 ----- 2 | | 4 ----- 3
				 */
				// point 1 - Top Left
				point1.pointX = (loc[0]) - (ClassicControls.buttonBounds[index][2] / 10);
				point1.pointY = (loc[1]) - (ClassicControls.buttonBounds[index][3] / 4) - ClassicControls.keyOffset;
				ClassicControls.key1Points.add(point1);

				// point 2 - Top Right
				point2.pointX = (buttonRight)
						- (ClassicControls.buttonBounds[index][2] / 3)
						+ (ClassicControls.buttonBounds[index][3] / 8);
				point2.pointY = (loc[1]) + (ClassicControls.buttonBounds[index][3] / 4)
						+ (ClassicControls.buttonBounds[index][3] / 16);
				ClassicControls.key1Points.add(point2);

				// point 3 - Bottom Right
				point3.pointX = (buttonRight)
						- (ClassicControls.buttonBounds[index][2] / 3)
						+ (ClassicControls.buttonBounds[index][3] / 8);
				point3.pointY = (buttonBottom)
						- (ClassicControls.buttonBounds[index][3] / 4)
						- (ClassicControls.buttonBounds[index][3] / 16);
				ClassicControls.key1Points.add(point3);

				// point 4 - Bottom Left
				point4.pointX = (loc[0])
						- (ClassicControls.buttonBounds[index][2] / 10);
				point4.pointY = (buttonBottom)
						+ (ClassicControls.buttonBounds[index][3] / 4)
						+ ClassicControls.keyOffset;
				ClassicControls.key1Points.add(point4);
				break;

			// Reads corner 0 of key1Points and key3Points, so buttons 0 and 2 must already have
			// been laid out or get(0) throws IndexOutOfBoundsException; the last two points come
			// from button 0's stored bounds.
			case 1:

				point1.pointX = ClassicControls.key1Points.get(0).pointX;
				point1.pointY = ClassicControls.key1Points.get(0).pointY;
				ClassicControls.leftPoints.add(point1);

				point2.pointX = ClassicControls.key1Points.get(0).pointX;
				point2.pointY = ClassicControls.key3Points.get(0).pointY;
				ClassicControls.leftPoints.add(point2);

				point3.pointX = ClassicControls.key3Points.get(0).pointX;
				point3.pointY = ClassicControls.key3Points.get(0).pointY;
				ClassicControls.leftPoints.add(point3);

				// The shift doubles the width, so for button 0 at (100, 200) sized 60 by 40 this
				// point is x = 100 + 40 + 10 = 150 at y = 200, and the next point is (140, 210).
				point4.pointX = ((ClassicControls.buttonBounds[index - 1][0] + (((ClassicControls.buttonBounds[index - 1][2] << 1) / 3))) + ((ClassicControls.buttonBounds[index - 1][3] / 4)));
				point4.pointY = ((ClassicControls.buttonBounds[index - 1][1]));
				ClassicControls.leftPoints.add(point4);

				point5.pointX = ((ClassicControls.buttonBounds[index - 1][0] + (((ClassicControls.buttonBounds[index - 1][2] << 1) / 3))));
				point5.pointY = ((ClassicControls.buttonBounds[index - 1][1] + (ClassicControls.buttonBounds[index - 1][3] / 4)));
				ClassicControls.leftPoints.add(point5);

				break;

			// Button 2's shape is wide at the top and narrow below: the top edge extends w/4 plus
			// keyOffset past each side and sits h/10 above the button, and the bottom edge is
			// inset w/4 and raised h/3 from the bottom.
			case 2:

				// point 1 - Top Left
				point1.pointX = (loc[0])
						- (ClassicControls.buttonBounds[index][2] / 4)
						- ClassicControls.keyOffset;
				point1.pointY = (loc[1]) - (ClassicControls.buttonBounds[index][3] / 10);
				ClassicControls.key3Points.add(point1);

				// point 2 - Top Right
				point2.pointX = (buttonRight)
						+ (ClassicControls.buttonBounds[index][2] / 4)
						+ ClassicControls.keyOffset;
				point2.pointY = (loc[1]) - (ClassicControls.buttonBounds[index][3] / 10);
				ClassicControls.key3Points.add(point2);

				// point 3 - Bottom Right
				point3.pointX = (buttonRight)
						- (ClassicControls.buttonBounds[index][2] / 4);
				point3.pointY = (buttonBottom)
						- (ClassicControls.buttonBounds[index][3] / 3);
				ClassicControls.key3Points.add(point3);

				// point 4 - Bottom Left
				point4.pointX = (loc[0])
						+ (ClassicControls.buttonBounds[index][2] / 4);
				point4.pointY = (buttonBottom)
						- (ClassicControls.buttonBounds[index][3] / 3);
				ClassicControls.key3Points.add(point4);

				break;

			// Needs corner 1 of key3Points and key7Points, so buttons 2 and 4 must come first; the
			// last two points come from button 2's stored bounds, with point 4 on its right edge.
			case 3:
				point1.pointX = ClassicControls.key3Points.get(1).pointX;
				point1.pointY = ClassicControls.key3Points.get(1).pointY;
				ClassicControls.upPoints.add(point1);

				point2.pointX = ClassicControls.key7Points.get(1).pointX;
				point2.pointY = ClassicControls.key3Points.get(1).pointY;
				ClassicControls.upPoints.add(point2);

				point3.pointX = ClassicControls.key7Points.get(1).pointX;
				point3.pointY = ClassicControls.key7Points.get(1).pointY;
				ClassicControls.upPoints.add(point3);

				point4.pointX = ((ClassicControls.buttonBounds[index - 1][0] + (ClassicControls.buttonBounds[index - 1][2]))) ;
				point4.pointY = (ClassicControls.buttonBounds[index - 1][1])
						+ ((ClassicControls.buttonBounds[index - 1][3] << 1) / 3)
						+ (ClassicControls.buttonBounds[index - 1][2] / 4);
				ClassicControls.upPoints.add(point4);

				point5.pointX = ((ClassicControls.buttonBounds[index - 1][0]) + (ClassicControls.buttonBounds[index - 1][2] * 3 / 4)) ;
				point5.pointY = (ClassicControls.buttonBounds[index - 1][1]) + (ClassicControls.buttonBounds[index - 1][3] << 1) / 3;
				ClassicControls.upPoints.add(point5);
				break;

			// Button 4 mirrors button 0 to the right: it extends w/10 past the right edge and h/4
			// plus keyOffset above and below, and its left side sits inside the button at w/3
			// minus h/8.
			case 4:

				// point 1 - Top Left
				point1.pointX = (loc[0])
						+ (ClassicControls.buttonBounds[index][2] / 3)
						- (ClassicControls.buttonBounds[index][3] / 8);
				point1.pointY = (loc[1]) + (ClassicControls.buttonBounds[index][3] / 4)
						+ (ClassicControls.buttonBounds[index][3] / 16);
				ClassicControls.key7Points.add(point1);

				// point 2 - Top Right
				point2.pointX = (buttonRight)
						+ ClassicControls.buttonBounds[index][2] / 10;
				point2.pointY = (loc[1]) - (ClassicControls.buttonBounds[index][3] / 4)
						- ClassicControls.keyOffset;
				ClassicControls.key7Points.add(point2);

				// point 3 - Bottom Right
				point3.pointX = (buttonRight)
						+ ClassicControls.buttonBounds[index][2] / 10;
				point3.pointY = (buttonBottom)
						+ (ClassicControls.buttonBounds[index][3] / 4)
						+ ClassicControls.keyOffset;
				ClassicControls.key7Points.add(point3);

				// point 4 - Bottom Left
				point4.pointX = (loc[0])
						+ (ClassicControls.buttonBounds[index][2] / 3)
						- (ClassicControls.buttonBounds[index][3] / 8);
				point4.pointY = (buttonBottom)
						- (ClassicControls.buttonBounds[index][3] / 4)
						- (ClassicControls.buttonBounds[index][3] / 16);
				ClassicControls.key7Points.add(point4);

				break;

			// This case reads the following row, buttonBounds[6], rather than the previous one,
			// and corner 3 of key1Points and key9Points, so buttons 0 and 6 must be laid out
			// first.
			case 5:

				point1.pointX = ClassicControls.key1Points.get(3).pointX;
				point1.pointY = ClassicControls.key1Points.get(3).pointY;
				ClassicControls.rightPoints.add(point1);

				point2.pointX = ClassicControls.buttonBounds[index + 1][0];
				point2.pointY = ClassicControls.buttonBounds[index + 1][1]
						+ ClassicControls.buttonBounds[index + 1][2] / 4;
				ClassicControls.rightPoints.add(point2);

				point3.pointX = ClassicControls.buttonBounds[index + 1][0]
						+ ClassicControls.buttonBounds[index + 1][2] / 4;
				point3.pointY = ClassicControls.buttonBounds[index + 1][1]
						+ ClassicControls.buttonBounds[index + 1][3] / 3;
				ClassicControls.rightPoints.add(point3);

				point4.pointX = ClassicControls.key9Points.get(3).pointX ;
				point4.pointY = ClassicControls.key9Points.get(3).pointY ;
				ClassicControls.rightPoints.add(point4);

				point5.pointX = ClassicControls.key1Points.get(3).pointX ;
				point5.pointY = ClassicControls.key9Points.get(3).pointY ;
				ClassicControls.rightPoints.add(point5);

				break;

			// Button 6 mirrors button 2 vertically: its top edge is inset w/4 and lowered h/3, and
			// its bottom edge extends w/4 plus keyOffset past each side, h/10 below the button.
			case 6:

				// point 1 - Top Left
				point1.pointX = (loc[0])
						+ (ClassicControls.buttonBounds[index][2] / 4);
				point1.pointY = (loc[1]) + (ClassicControls.buttonBounds[index][3] / 3);
				ClassicControls.key9Points.add(point1);

				// point 2 - Top Right
				point2.pointX = (buttonRight)
						- (ClassicControls.buttonBounds[index][2] / 4);
				point2.pointY = (loc[1]) + (ClassicControls.buttonBounds[index][3] / 3);
				ClassicControls.key9Points.add(point2);

				// point 3 - Bottom Right
				point3.pointX = (buttonRight)
						+ (ClassicControls.buttonBounds[index][2] / 4)
						+ ClassicControls.keyOffset;
				point3.pointY = (buttonBottom)
						+ (ClassicControls.buttonBounds[index][3] / 10);
				ClassicControls.key9Points.add(point3);

				// point 4 - Bottom Left
				point4.pointX = (loc[0])
						- (ClassicControls.buttonBounds[index][2] / 4)
						- ClassicControls.keyOffset;
				point4.pointY = (buttonBottom)
						+ (ClassicControls.buttonBounds[index][3] / 10);
				ClassicControls.key9Points.add(point4);

				break;

			// Needs corner 2 of key7Points and key9Points, so buttons 4 and 6 must come first;
			// points 1 and 5 come from button 6's stored bounds.
			case 7:

				point1.pointX = ((ClassicControls.buttonBounds[index - 1][0] + (ClassicControls.buttonBounds[index - 1][2]))) ;
				point1.pointY = ((ClassicControls.buttonBounds[index - 1][1]) + (ClassicControls.buttonBounds[index - 1][2] / 4)) ;
				ClassicControls.downPoints.add(point1);

				point2.pointX = ClassicControls.key7Points.get(2).pointX ;
				point2.pointY = ClassicControls.key7Points.get(2).pointY ;
				ClassicControls.downPoints.add(point2);

				point3.pointX = ClassicControls.key7Points.get(2).pointX ;
				point3.pointY = ClassicControls.key9Points.get(2).pointY ;
				ClassicControls.downPoints.add(point3);

				point4.pointX = ClassicControls.key9Points.get(2).pointX ;
				point4.pointY = ClassicControls.key9Points.get(2).pointY ;
				ClassicControls.downPoints.add(point4);

				point5.pointX = ((ClassicControls.buttonBounds[index - 1][0]) + (ClassicControls.buttonBounds[index - 1][2] * 3 / 4)) ;
				point5.pointY = ((ClassicControls.buttonBounds[index - 1][1]) + (ClassicControls.buttonBounds[index - 1][3] / 3)) ;
				ClassicControls.downPoints.add(point5);

				break;
		}
		StringBuilder point = new StringBuilder(
				"iDpadKey: ");
		point.append(index);
		point = new StringBuilder("point 1: ");
		point.append(point1.pointX).append(" - ").append(point1.pointY);
		point = new StringBuilder("point 2: ");
		point.append(point2.pointX).append(" - ").append(point2.pointY);
		point = new StringBuilder("point 3: ");
		point.append(point3.pointX).append(" - ").append(point3.pointY);
		point = new StringBuilder("point 4: ");
		point.append(point4.pointX).append(" - ").append(point4.pointY);
		// only the odd keys have a fifth point
		if (index % 2 != 0)
		{
			point = new StringBuilder("point 5: ");
			point.append(point5.pointX).append(" - ").append(point5.pointY);
		}

	}

	/**
	 * Only stores its arguments; index becomes both the array row and the switch key used in
	 * onGlobalLayout.
	 */
	ButtonLayoutListener(ImageButton button, int index)
	{
		this.button = button;
		this.index = index;
	}

}
