/*
 * Runs the on-screen classic keypad that surrounds a MIDlet game screen. It picks a scale factor
 * from display size, density and lookup tables, and resizes the game canvas to 240x320 times that
 * factor. It places the direction pad, corner keys, selection keys and soft keys around the
 * canvas, and turns key presses into key events on the shared GameScreen. Nearly all state is
 * static and reached through the one instance made by attach, and most methods dereference
 * instance or gameCanvas without a check. So attach must run first, and setGameCanvas must run
 * before applyOrientation, refreshScale or layoutControls; reset clears both. Pause, resume and
 * the quit dialog all go through the MidletActivity's pauseGameDisplay and resumeGameDisplay.
 */
package javax.microedition.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solsatra.android.GloftEA91.MenuLanguageActivity;
import com.solsatra.android.GloftEA91.R;
import com.solsatra.android.GloftEA91.SelectGameActivity;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.UpdateSettings;
import javax.microedition.midlet.MidletActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a touch listener only to give feedback on touch-down; the single shared object
 * also carries the midlet and the per-layout offset used by layoutControls.
 */
public final class ClassicControls implements View.OnTouchListener {
	/**
	 * Fetched lazily on the first vibrate call and kept afterwards.
	 */
	private static Vibrator vibrator;
	public static boolean active = false;
	public static ToggleButton pauseButton;
	/**
	 * Replaced by a newly built dialog on each showQuitDialog call.
	 */
	public static QuitDialog quitDialog;
	/**
	 * Assigned by setGameCanvas and cleared by reset; pressKey, releaseRegionKey and
	 * setPendingRunnable do nothing while it is null, but the scaling and layout methods use it
	 * directly.
	 */
	public static GameScreen gameCanvas = null;
	public static ClassicControls instance = null;
	/**
	 * Holds the runnable handed to setPendingRunnable until the canvas takes it; reset drops it.
	 */
	public static Runnable pendingRunnable = null;

	/**
	 * Portrait width/height ratios at or above 0.75 switch GameConfig.scaleTable to the wide
	 * table, e.g. 1080x1440 gives exactly 0.75.
	 */
	private static float minAspectRatio = 0.75F;
	/**
	 * Portrait ratios at or below 0.5 switch to the narrow table, e.g. 1080x2340 gives about 0.46.
	 */
	private static float maxAspectRatio = 0.5F;

	/**
	 * Nine rows indexed by getButtonIndex (0 to 8); setupButton writes only columns 2 and 3, the
	 * button's scaled image width and height.
	 */
	static int[][] buttonBounds = new int[9][4];
	static int[][] buttonBoundsBackup = new int[9][4];
	/**
	 * Set to 2 times gameScale in layoutControls and used to push the four corner keys outward
	 * diagonally, e.g. 6 px at scale 3.0.
	 */
	static float keyOffset = 0.0F;

	static TouchPoint origin = new TouchPoint();

	/**
	 * These eight lists are emptied together by clearButtonPoints, which every setupButton call
	 * runs.
	 */
	public static List<TouchPoint> leftPoints = new ArrayList<>();

	public static List<TouchPoint> upPoints = new ArrayList<>();

	public static List<TouchPoint> rightPoints = new ArrayList<>();

	public static List<TouchPoint> downPoints = new ArrayList<>();

	public static List<TouchPoint> key1Points = new ArrayList<>();

	public static List<TouchPoint> key3Points = new ArrayList<>();

	public static List<TouchPoint> key7Points = new ArrayList<>();

	public static List<TouchPoint> key9Points = new ArrayList<>();

	public static boolean ready = true;
	/**
	 * Changed only by pauseGame and resumeGame and read through isPaused.
	 */
	private static boolean paused = false;
	/**
	 * Multiplier applied to the 240x320 base game size; written by updateScreenScale.
	 */
	public static float gameScale = 1.0F;
	MidletActivity midlet;
	long lastTouchTime = 0L;

	public int touchedRegion = -1;
	public int pressedRegion = -1;
	/**
	 * Starts at 0.0; when positive, layoutControls moves many controls by half of it, upward in
	 * portrait and leftward in landscape.
	 */
	float verticalOffset = 0.0F;

	public TouchPoint point = new TouchPoint();

	public static void resumeGameDisplay() {
		instance.midlet.resumeGameDisplay();
	}

	public static void pauseGameDisplay() {
		instance.midlet.pauseGameDisplay();
	}

	/**
	 * Clearing instance makes the next attach build a new object; paused, gameScale and the static
	 * lists keep their values.
	 */
	public static void reset() {
		instance = null;
		gameCanvas = null;
		pendingRunnable = null;
		ready = true;
	}

	public static GameScreen getGameCanvas() {
		return gameCanvas;
	}

	public static boolean isPaused() {
		return paused;
	}

	/**
	 * The soft keyboard is hidden first, using the content view's window token. The toggle then
	 * gets the play icon, the flag is set, and finally the game display is paused.
	 */
	public static void pauseGame() {
		Activity activity = ActivityProvider.getActivity();
		View currentFocus = activity.findViewById(android.R.id.content);
		if (currentFocus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}

		ToggleButton pauseToggle = ((ToggleButton)instance.midlet.findViewById(R.id.buttonBack));
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		pauseToggle.setBackgroundDrawable(ActivityProvider.getContext().getResources().getDrawable(R.drawable.toggle_button_play));
		paused = true;
		instance.midlet.pauseGameDisplay();
	}

	/**
	 * Mirror of pauseGame without the keyboard step: the toggle gets the pause icon back, the flag
	 * is cleared, and the display resumes.
	 */
	public static void resumeGame(){
		ToggleButton pauseToggle = ((ToggleButton)instance.midlet.findViewById(R.id.buttonBack));
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		pauseToggle.setBackgroundDrawable(ActivityProvider.getContext().getResources().getDrawable(R.drawable.toggle_button_pause));
		paused = false;
		instance.midlet.resumeGameDisplay();
	}

	/**
	 * Reads the default display size, compares it with scale tables and writes gameScale. A table
	 * row i matches when w and h are at least row i's first two values and below row i+1's. The
	 * last row is never matched that way; reaching it calls computeScale instead. For example,
	 * with rows (720,1280,2.0) and (1080,1920,3.0) followed by more rows, a 900x1500 portrait
	 * display takes 2.0. Device-model overrides run after the table.
	 */
	private static void updateScreenScale() {
		Context context = ActivityProvider.getContext();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		// Orientation comes from the default display size, before any real-size substitution
		// below.
		int orientation = w > h ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		// When the flag is set (except on one excluded model), w and h are replaced by the full
		// real size. If the reflective call throws, the exception is swallowed and point keeps its
		// default 0,0.
		if (AppFlags.useRealSize && !Build.MODEL.equals("SM-N915FY")) {
			Point point = new Point();
			try {
				// getRealSize is looked up by name and invoked through reflection, with access
				// forced if needed.
				Method method = Class.forName("android.view.Display").getDeclaredMethod("getRealSize", new Class[]{Point.class});
				if (!method.isAccessible()) {
					method.setAccessible(true);
				}
				method.invoke(display, new Object[]{point});
			} catch (Exception ignored) {
			}
			w = point.x;
			h = point.y;
		}
		new StringBuilder("display w=").append(w).append(" display h=").append(h);
		new StringBuilder("Orientation=").append(orientation);
		// Only one of the two checks can hold, since 0.75 is above 0.5. For ratios between them,
		// scaleTable keeps its current value, which an earlier call may already have replaced.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (((float) w) / ((float) h) >= minAspectRatio) {
				GameConfig.scaleTable = GameConfig.scaleTableWide;
			}
			if (((float) w) / ((float) h) <= maxAspectRatio) {
				GameConfig.scaleTable = GameConfig.scaleTableNarrow;
			}
			// Picks the first row whose size bracket holds both w and h; the loop ends at the last
			// row with computeScale.
			for (int i = 0; i < GameConfig.scaleTable.length; i++) {
				if (i == GameConfig.scaleTable.length - 1) {
					gameScale = computeScale(w, h);
					break;
				} else if (w >= GameConfig.scaleTable[i][0] && h >= GameConfig.scaleTable[i][1] && w < GameConfig.scaleTable[i + 1][0] && h < GameConfig.scaleTable[i + 1][1]) {
					gameScale = GameConfig.scaleTable[i][2];
					break;
				}
			}
			// Model-specific and density-specific values override the table result, applied in
			// this order so later matches win.
			if (Build.MODEL.equals("BNTV600")) {
				gameScale = 3.0F;
			}
			float density = context.getResources().getDisplayMetrics().density;
			if (Build.MODEL.equals("SM-T710") && density >= 3.0F) {
				gameScale = 3.7F;
			}
			if (Build.MODEL.equals("ANE-LX3") && density <= 2.55F) {
				gameScale = 2.8F;
			}
			// Any 720x1480 portrait display at density 2.25 gets 2.4, whatever the model.
			if (w == 720 && h == 1480 && density == 2.25F) {
				gameScale = 2.4F;
			}
		} else {
			new StringBuilder(" autorotate , isTablet(context) : ").append(isTablet(context)).append(" , w : ").append(w).append("  , h: ").append(h);
			// On large or xlarge screens the landscape table is permanently switched to the tablet
			// table for this and later calls.
			if (isTablet(context)) {
				GameConfig.landscapeScaleTable = GameConfig.tabletLandscapeScaleTable;
			}
			for (int i2 = 0; i2 < GameConfig.landscapeScaleTable.length; i2++) {
				if (i2 == GameConfig.landscapeScaleTable.length - 1) {
					gameScale = computeScale(w, h);
					new StringBuilder(" autorotate  11, gammeScreenScaleRate : ").append(gameScale);
					break;
				} else if (w >= GameConfig.landscapeScaleTable[i2][0] && h >= GameConfig.landscapeScaleTable[i2][1] && w < GameConfig.landscapeScaleTable[i2 + 1][0] && h < GameConfig.landscapeScaleTable[i2 + 1][1]) {
					gameScale = GameConfig.landscapeScaleTable[i2][2];
					// Inside a matched row, one model gets 2.7 when the default display is 1080
					// high and one of these five widths.
					if ((display.getWidth() == 1813 || display.getWidth() == 1794 || display.getWidth() == 1782 || display.getWidth() == 1770 || display.getWidth() == 1758) && display.getHeight() == 1080) {
						if (Build.MODEL.equals("Pixel")) {
							gameScale = 2.7F;
						}
					}
					new StringBuilder(" autorotate  22, gammeScreenScaleRate : ").append(gameScale);
					break;
				}
			}
			// In landscape, one model at density 2.25 or above gets 3.4 regardless of the table.
			float density = context.getResources().getDisplayMetrics().density;
			if (Build.MODEL.equals("SM-T710") && density >= 2.25F) {
				gameScale = 3.4F;
			}
		}
		new StringBuilder("gammeScreenScaleRate=").append(gameScale);
	}

	/**
	 * Applies the current configuration's orientation, which rescales and resizes the canvas. It
	 * then registers a listener for later layout passes of the control frame.
	 */
	public static void initClassicLayout() {
		applyOrientation(instance.midlet.getResources().getConfiguration().orientation);
		FrameLayout gameFrame = (FrameLayout) instance.midlet.findViewById(R.id.frameClasscicControl);
		gameFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ControlsLayoutListener(gameFrame));
	}

	/**
	 * Builds a new quit dialog each time and pauses the game display before showing it.
	 * requestWindowFeature has to come before setContentView, as Android requires. applyLanguage
	 * also runs before the layout is inflated.
	 */
	public static void showQuitDialog(){
		Configuration newConfig = new Configuration();
		SelectGameActivity.resetFontScale(ActivityProvider.getContext(),newConfig);
		if (quitDialog != null) {
			quitDialog = null;
		}
		quitDialog = new QuitDialog(ActivityProvider.getActivity());
		WindowManager windowManager = (WindowManager) ActivityProvider.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MenuLanguageActivity.applyLanguage();
		quitDialog.setContentView(R.layout.quit_game_dialog);
		// The bundled font is used unless the saved language is "vi": below Lollipop that falls
		// back to the default typeface, and on one model to monospace.
		Typeface mTypeface = Typeface.createFromAsset(ActivityProvider.getContext().getAssets(), "fonts/Sansation_Regular.ttf");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
			mTypeface = Typeface.DEFAULT;
		}
		if (Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
			mTypeface = Typeface.MONOSPACE;
		}
		display.getWidth();
		display.getHeight();
		TextView textView = (TextView)quitDialog.findViewById(R.id.tvMess);
		TextView tvYes = (TextView)quitDialog.findViewById(R.id.tv_yes);
		TextView tvNo = (TextView)quitDialog.findViewById(R.id.tv_no);
		textView.setTypeface(mTypeface);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
		tvYes.setTypeface(mTypeface);
		tvNo.setTypeface(mTypeface);
		// Yes confirms through QuitConfirmListener and No dismisses through DialogDismissListener;
		// each also has a touch listener of its own.
		ImageButton yesBtn = (ImageButton) quitDialog.findViewById(R.id.ibtn_yes);
		yesBtn.setOnClickListener(new QuitConfirmListener());
		yesBtn.setOnTouchListener(new FeedbackTouchListener());
		ImageButton noBtn = (ImageButton) quitDialog.findViewById(R.id.ibtn_no);
		noBtn.setOnClickListener(new DialogDismissListener());
		noBtn.setOnTouchListener(new ActionTouchListener());
		// Touches outside the dialog don't dismiss it.
		quitDialog.setCanceledOnTouchOutside(false);
		// A transparent background, so only the layout's own images show.
		quitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		instance.midlet.pauseGameDisplay();
		quitDialog.show();
	}

	/**
	 * These three play fixed effect indexes 6, 7 and 8 through SelectGameActivity.
	 */
	public static void playButtonSound(){
		SelectGameActivity.playSoundEffect(6);
	}

	public static void playDpadSound(){
		SelectGameActivity.playSoundEffect(7);
	}

	public static void playShoulderSound(){
		SelectGameActivity.playSoundEffect(8);
	}

	private static void clearButtonPoints() {
		leftPoints.clear();
		upPoints.clear();
		rightPoints.clear();
		downPoints.clear();
		key1Points.clear();
		key3Points.clear();
		key7Points.clear();
		key9Points.clear();
	}

	/**
	 * Sizes the eight keypad buttons and the mask overlay through setupButton; any view not found
	 * comes back null and setupButton skips it.
	 */
	public static void setupButtonIcons() {
		Context context = ActivityProvider.getContext();
		ImageButton leftBtn = (ImageButton) instance.midlet.findViewById(R.id.buttonLeft);
		ImageButton upBtn = (ImageButton) instance.midlet.findViewById(R.id.buttonUp);
		ImageButton rightBtn = (ImageButton) instance.midlet.findViewById(R.id.buttonRight);
		ImageButton downBtn = (ImageButton) instance.midlet.findViewById(R.id.buttonDown);
		ImageButton key1Btn = (ImageButton) instance.midlet.findViewById(R.id.button1);
		ImageButton key3Btn = (ImageButton) instance.midlet.findViewById(R.id.button3);
		ImageButton key7Btn = (ImageButton) instance.midlet.findViewById(R.id.button7);
		ImageButton key9Btn = (ImageButton) instance.midlet.findViewById(R.id.button9);
		ImageButton maskImg = (ImageButton) instance.midlet.findViewById(R.id.imgClassicControlMask);//添加遮罩图片
		setupButton(context, leftBtn, R.drawable.classic_dpad_left_button);
		setupButton(context, upBtn, R.drawable.classic_dpad_up_button);
		setupButton(context, rightBtn, R.drawable.classic_dpad_right_button);
		setupButton(context, downBtn, R.drawable.classic_dpad_down_button);
		setupButton(context, key1Btn, R.drawable.classic_dpad_1_button);
		setupButton(context, key3Btn, R.drawable.classic_dpad_3_button);
		setupButton(context, key7Btn, R.drawable.classic_dpad_7_button);
		setupButton(context, key9Btn, R.drawable.classic_dpad_9_button);
		setupButton(context, maskImg, R.drawable.classic_dpad_mask_bg_port);
	}

	/**
	 * Returns the z component of (p1 - p3) x (p2 - p3); its sign tells which side of the line
	 * through p3 and p2 the point p1 is on. For p1=(0,1), p2=(1,0), p3=(0,0) it gives 0*0 - 1*1 =
	 * -1.
	 */
	private static float crossProduct(TouchPoint point1, TouchPoint point2, TouchPoint point3) {
		return (point1.pointX - point3.pointX) * (point2.pointY - point3.pointY) - (point2.pointX - point3.pointX) * (point1.pointY - point3.pointY);
	}

	/**
	 * Creates the shared object only once, but rebinds it to the given activity on every call and
	 * returns it.
	 */
	public static ClassicControls attach(MidletActivity midlet) {
		if (instance == null) {
			instance = new ClassicControls();
		}
		instance.midlet = midlet;
		return instance;
	}

	/**
	 * Loads the drawable (with the theme-less overload on Lollipop and later) and reads the
	 * button's current image-matrix scale. It multiplies the drawable's intrinsic size by that
	 * scale, e.g. 60x60 at scale 1.5 stores 90x90. Each call also empties all eight point lists,
	 * not only this button's, and then registers a ButtonLayoutListener with the button's index.
	 */
	private static void setupButton(Context context, ImageButton button, int buttonResourceId) {
		Drawable drawable;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			drawable = context.getResources().getDrawable(buttonResourceId, null);
		} else {
			drawable = context.getResources().getDrawable(buttonResourceId);
		}
		if (button != null && drawable != null) {
			int buttonIndex = getButtonIndex(buttonResourceId);
			float[] matrixValues = new float[9];
			button.getImageMatrix().getValues(matrixValues);
			float scaleX = matrixValues[Matrix.MSCALE_X];
			float scaleY = matrixValues[Matrix.MSCALE_Y];
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				drawable = context.getResources().getDrawable(buttonResourceId, null);
			} else {
				drawable = context.getResources().getDrawable(buttonResourceId);
			}
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			int scaledWidth = Math.round(scaleX * width);
			int scaledHeight = Math.round(height * scaleY);
			buttonBounds[buttonIndex][2] = scaledWidth;
			buttonBounds[buttonIndex][3] = scaledHeight;
			clearButtonPoints();
			button.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonLayoutListener(button, buttonIndex));
		}
	}

	// callSerially: the canvas runs the runnable after its next paint, which is requested here.
	public static void setPendingRunnable(Runnable runnable) {
		pendingRunnable = runnable;
		if (gameCanvas != null) {
			gameCanvas.invalidateView();
		}
	}

	/**
	 * Clears only the pressed visual state of the eight buttons; no key events are sent.
	 */
	public static void releaseButtons(ClassicControls controls, ImageButton button1, ImageButton button2, ImageButton button3, ImageButton button4,
			ImageButton button5, ImageButton button6, ImageButton button7, ImageButton button8) {
		button1.setPressed(false);
		button2.setPressed(false);
		button3.setPressed(false);
		button4.setPressed(false);
		button5.setPressed(false);
		button6.setPressed(false);
		button7.setPressed(false);
		button8.setPressed(false);
	}

	// The point lies inside the polygon when all edge cross products share one sign.
	public static boolean isInsideQuad(ClassicControls controls, TouchPoint touch, TouchPoint corner1, TouchPoint corner2, TouchPoint corner3, TouchPoint corner4) {
		// A zero counts for both signs, so points on an edge or a corner count as inside. The test
		// needs a convex shape with its corners in order around it. For the square
		// (0,0),(2,0),(2,2),(0,2), the touch (1,1) gives cross1 = 2 and cross2 = 2.
		float cross1 = crossProduct(touch, corner1, corner2);
		float cross2 = crossProduct(touch, corner2, corner3);
		float cross3 = crossProduct(touch, corner3, corner4);
		float cross4 = crossProduct(touch, corner4, corner1);
		return (!(cross1 < 0.0F) && !(cross2 < 0.0F) && !(cross3 < 0.0F) && !(cross4 < 0.0F))
				|| (!(cross1 > 0.0F) && !(cross2 > 0.0F) && !(cross3 > 0.0F) && !(cross4 > 0.0F));
	}

	/**
	 * The same sign test as isInsideQuad with five edges; corners must go in order around a convex
	 * pentagon.
	 */
	public static boolean isInsidePentagon(ClassicControls controls, TouchPoint touch, TouchPoint corner1, TouchPoint corner2, TouchPoint corner3, TouchPoint corner4, TouchPoint corner5) {
		float cross1 = crossProduct(touch, corner1, corner2);
		float cross2 = crossProduct(touch, corner2, corner3);
		float cross3 = crossProduct(touch, corner3, corner4);
		float cross4 = crossProduct(touch, corner4, corner5);
		float cross5 = crossProduct(touch, corner5, corner1);
		return (!(cross1 < 0.0F) && !(cross2 < 0.0F) && !(cross3 < 0.0F) && !(cross4 < 0.0F) && !(cross5 < 0.0F))
				|| (!(cross1 > 0.0F) && !(cross2 > 0.0F) && !(cross3 > 0.0F) && !(cross4 > 0.0F) && !(cross5 > 0.0F));
	}

	/**
	 * True only for a press whose key differs from the previous one.
	 */
	public static boolean isKeyChanged(ClassicControls controls, boolean pressed, int key, int lastKey) {
		return pressed && key != lastKey;
	}

	// Releases every other direction/number key, then presses the given one.
	public static void pressKey(ClassicControls controls, int keyCode) {
		// Codes 49 to 57 except 53 are released, but the one being pressed is skipped, so a held
		// key gets no release before its repeated press. For example, pressKey(50) sends seven
		// releases (49, 51, 52, 54, 55, 56, 57) and then a press of 50.
		if (gameCanvas != null) {
			if (keyCode != 49) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 49));
			}
			if (keyCode != 50) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 50));
			}
			if (keyCode != 51) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 51));
			}
			if (keyCode != 52) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 52));
			}
			if (keyCode != 54) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 54));
			}
			if (keyCode != 55) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 55));
			}
			if (keyCode != 56) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 56));
			}
			if (keyCode != 57) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 57));
			}
			gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
	}

	// Releases the key that belongs to the given button region.
	public static void releaseRegionKey(ClassicControls controls, int region) {
		// Regions 0 to 7 map to codes 52, 49, 50, 51, 54, 55, 56 and 57; any other value sends
		// nothing.
		if (gameCanvas != null) {
			if (region == 0) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 52));
			}
			if (region == 1) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 49));
			}
			if (region == 2) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 50));
			}
			if (region == 3) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 51));
			}
			if (region == 4) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 54));
			}
			if (region == 5) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 55));
			}
			if (region == 6) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 56));
			}
			if (region == 7) {
				gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 57));
			}
		}
	}

	/**
	 * Falls back from the tables on density and exact sizes, starting at 2.0. Tablets first swap w
	 * and h so that w is the longer side. A 1280x800 tablet passes every branch without a match
	 * and keeps 2.0, a 2560x1600 one gets 4.0, and 1024x600 gets 1.4. Phones are not swapped and
	 * use density buckets; a 1080x2400 phone at density 2.75 gets 1.8. Four exact sizes at the end
	 * override both paths.
	 */
	private static float computeScale(int w, int h) {
		float scale = 2.0F;
		Context context = ActivityProvider.getContext();
		// Density here comes from the system resources, not from the activity context.
		float density = Resources.getSystem().getDisplayMetrics().density;
		new StringBuilder(" autorotate , density : ").append(density).append(" , w : ").append(w).append("  , h: ").append(h);
		if (isTablet(context)) {
			if (w < h) {
				int temp = w;
				w = h;
				h = temp;
			}
			if (w >= 1024) {
				if (w < 1024 || h > 600) {
					if (w < 1024 || w > 1920) {
						if (w > 1920 && w < 2048) {
							scale = 3.0F;
						} else {
							scale = 4.0F;
						}
					} else if ((w == 1824 || w == 1920) && h == 1200) {
						scale = 2.9F;
					} else if (w != 1920 || h != 1104) {
						if (w == 1024 && h <= 768 && h >= 720) {
							scale = 1.8F;
							if (w == 1024 && h == 768) {
								scale = 1.7F;
							}
						} else if (w == 1848 && h == 1200){
							scale = 2.8F;
						}
					} else {
						scale = 2.8F;
					}
				} else {
					scale = 1.4F;
				}
			} else {
				scale = 1.4F;
			}
			new StringBuilder("TABLET scale= ").append(scale);
		} else {
			if (density < 2.0F) {
				if (w == 1480 && h == 720) {
					scale = 1.8F;
				} else if (w != 720 || h != 1440) {
					scale = 1.2F;
				}
			} else if (density >= 2.0F && density < 3.0F) {
				if (w == 1080 && h == 2220) {
					scale = 3.0F;
				} else if (w == 2220 && h == 1080) {
					scale = 3.56F;
				} else if (w != 1080 || h < 2150 || h > 2240) {
					scale = 1.8F;
				} else {
					scale = 3.0F;
				}
			} else if (density >= 3.0F && density < 4.0F) {
				if (w == 1440 && h >= 2560 && h <= 2960) {
					scale = 4.0F;
				} else if (w == 2960 && h == 1440) {
					scale = 3.56F;
				} else if (w == 1080 && h == 2220) {
					scale = 3.7F;
				} else if (w == 3040 && h == 1440) {
					scale = 3.5F;
				} else {
					scale = 2.8F;
				}
			} else if (density >= 4.0F && w == 1440 && h == 2960) {
				scale = 4.6F;
			} else {
				scale = 3.56F;
			}
			new StringBuilder("NOT TABLET scale= ").append(scale);
		}
		// Checked after the tablet swap, so a tablet reaches these only in landscape order.
		if (w == 1080 && h == 2340) {
			scale = 3.5F;
		}
		if (w == 2340 && h == 1080) {
			scale = 4.0F;
		}
		if (w == 2880 && h == 1440) {
			scale = 3.5F;
		}
		if (w == 2560 && h == 1440) {
			scale = 3.5F;
		}
		new StringBuilder("NOT NOT TABLET scale= ").append(scale);
		return scale;
	}

	/**
	 * Always returns true once the vibrator service is obtained; the int duration is passed on in
	 * milliseconds.
	 */
	public static boolean vibrate(int duration) {
		if (vibrator == null) {
			vibrator = (Vibrator) ActivityProvider.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(duration);
		return true;
	}

	/**
	 * Sets the portrait or landscape backgrounds and mask, then recomputes gameScale. It resizes
	 * the game settings and the canvas to 240x320 times the scale, truncated to int: 3.0 gives
	 * 720x960 and 1.5 gives 360x480.
	 */
	public static void applyOrientation(int orientation) {
		new StringBuilder("Rotate Function, orientation : ").append(orientation);
		Bitmap bgBitmap;
		ImageButton maskImg;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			FrameLayout gameFrame = (FrameLayout) instance.midlet.findViewById(R.id.frameClasscicControl);
			ImageView bgImage = (ImageView) instance.midlet.findViewById(R.id.imgClassicControlBG);
			bgBitmap = BitmapFactory.decodeResource(instance.midlet.getResources(), R.drawable.classic_dpad_control_bg_port);
			gameFrame.setBackgroundResource(R.drawable.classic_dpad_layout_bg_port);
			bgImage.setImageBitmap(bgBitmap);
			//添加mask-bg
			maskImg = (ImageButton) instance.midlet.findViewById(R.id.imgClassicControlMask);
			maskImg.setVisibility(View.VISIBLE);
			bgBitmap = BitmapFactory.decodeResource(instance.midlet.getResources(), R.drawable.classic_dpad_mask_bg_port);
			maskImg.setImageBitmap(bgBitmap);
		} else {
			FrameLayout gameFrame = (FrameLayout) instance.midlet.findViewById(R.id.frameClasscicControl);
			ImageView bgImage = (ImageView) instance.midlet.findViewById(R.id.imgClassicControlBG);
			bgBitmap = BitmapFactory.decodeResource(instance.midlet.getResources(), R.drawable.classic_dpad_control_bg_land);
			gameFrame.setBackgroundResource(R.drawable.classic_dpad_layout_bg_land);
			bgImage.setImageBitmap(bgBitmap);
			//添加mask-bg
			maskImg = (ImageButton) instance.midlet.findViewById(R.id.imgClassicControlMask);
			maskImg.setVisibility(View.VISIBLE);
			bgBitmap = BitmapFactory.decodeResource(instance.midlet.getResources(), R.drawable.classic_dpad_mask_bg_land);
			maskImg.setImageBitmap(bgBitmap);
		}
		updateScreenScale();
		((UpdateSettings) GameConfig.gameInfos.get(GameConfig.currentGame)).setSize((int) (240.0F * gameScale), (int) (320.0F * gameScale), true);
		GameConfig.applySettings((UpdateSettings) GameConfig.gameInfos.get(GameConfig.currentGame));
		gameCanvas.onResize((int) (240.0F * gameScale), (int) (320.0F * gameScale));
	}

	/**
	 * Same rescale and resize as the end of applyOrientation, without changing any images; the
	 * orientation argument is not read.
	 */
	public static void refreshScale(int orientation){
		updateScreenScale();
		((UpdateSettings) GameConfig.gameInfos.get(GameConfig.currentGame)).setSize((int) (240.0F * gameScale), (int) (320.0F * gameScale), true);
		GameConfig.applySettings((UpdateSettings) GameConfig.gameInfos.get(GameConfig.currentGame));
		gameCanvas.onResize((int) (240.0F * gameScale), (int) (320.0F * gameScale));
	}

	/**
	 * Maps each keypad drawable to its row in buttonBounds; the left button and any unlisted id
	 * both get 0.
	 */
	private static int getButtonIndex(int buttonResourceId) {
		int index;
		switch (buttonResourceId) {
			case R.drawable.classic_dpad_up_button:
				index = 2;
				break;
			case R.drawable.classic_dpad_right_button:
				index = 4;
				break;
			case R.drawable.classic_dpad_down_button:
				index = 6;
				break;
			case R.drawable.classic_dpad_1_button:
				index = 1;
				break;
			case R.drawable.classic_dpad_3_button:
				index = 3;
				break;
			case R.drawable.classic_dpad_7_button:
				index = 5;
				break;
			case R.drawable.classic_dpad_9_button:
				index = 7;
				break;
			case R.drawable.classic_dpad_mask_bg_port:
				index = 8;
				break;
			default:
				index = 0;
				break;
		}
		return index;
	}

	/**
	 * Counts a device as a tablet when its screen size bucket is large or xlarge.
	 */
	private static boolean isTablet(Context context) {
		final boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		final boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/*************
	 *+ 游戏布局
	 **************/
	public final void layoutControls() {
		// Starts from the default display size and applies the same optional real-size
		// substitution as updateScreenScale. Every later position also depends on the measured
		// sizes of views, so the views must already have been laid out once.
		Display display = ((WindowManager) ActivityProvider.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		new StringBuilder("displayWidth Before:").append(displayWidth);
		new StringBuilder("displayHeight Before:").append(displayHeight);
		if (AppFlags.useRealSize && !Build.MODEL.equals("SM-N915FY")) {
			Point point = new Point();
			try {
				Method method = Class.forName("android.view.Display").getDeclaredMethod("getRealSize", new Class[]{Point.class});
				if (!method.isAccessible()) {
					method.setAccessible(true);
				}
				method.invoke(display, new Object[]{point});
			} catch (Exception ignored) {
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && Build.MODEL.indexOf("SM-G95") < 0) {
				if (displayHeight < point.y) {
					int y = point.y;
				} else if (displayWidth < point.x) {
					int x = point.x;
				}
			}
			displayWidth = point.x;
			displayHeight = point.y;
			new StringBuilder("displayWidth After:").append(displayWidth);
			new StringBuilder("displayHeightAfter:").append(displayHeight);
		}

		// A square display counts as portrait.
		boolean portrait = displayWidth <= displayHeight;
		ImageButton leftSoftKey = (ImageButton) midlet.findViewById(R.id.buttonLeftSoftKey);
		ImageButton rightSoftKey = (ImageButton) midlet.findViewById(R.id.buttonRightSoftKey);
		ToggleButton buttonBack = (ToggleButton) midlet.findViewById(R.id.buttonBack);
		leftSoftKey.getWidth();
		int heightLeftSoft = leftSoftKey.getHeight();
		int widthBack = buttonBack.getWidth();
		buttonBack.getHeight();
		Typeface mTypeface = Typeface.createFromAsset(ActivityProvider.getContext().getAssets(), "fonts/Sansation_Regular.ttf");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
			mTypeface = Typeface.DEFAULT;
		}
		if (Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi")) {
			mTypeface = Typeface.MONOSPACE;
		}
		// Canvas size times gameScale gives the game area, and the padding is 7 times gameScale. A
		// 240x320 canvas at scale 3.0 gives 720x960 with a padding of 21, so the background is 720
		// + 4*21 = 804 wide.
		int gameScreenWidth = (int) (gameCanvas.getWidth() * gameScale);
		int gameScreenHeight = (int) (gameCanvas.getHeight() * gameScale);
		int sidePadding = (int) (7 * gameScale);
		int gameBGWidth = gameScreenWidth + (sidePadding << 2);
		int gameBGHeight;
		// In portrait the game background height also includes the soft-key row; in landscape it
		// fills the display height minus two paddings.
		if (portrait) {
			gameBGHeight = heightLeftSoft + ((sidePadding << 2) + gameScreenHeight);
		} else {
			gameBGHeight = displayHeight - (sidePadding << 1);
		}
		// One exact resolution gets an extra half padding of height.
		if (displayWidth == 1920 && displayHeight == 1080){
			gameBGHeight += sidePadding / 2;
		}
		new StringBuilder("gameScreen WxH:").append(gameScreenWidth).append(" X ").append(gameScreenHeight);
		new StringBuilder("gammeScreenScaleRate WxH:").append(gameScale);
		ImageView classicControlBG = (ImageView) midlet.findViewById(R.id.imgClassicControlBG);
		int bgWidth = classicControlBG.getWidth();
		int bgHeight = classicControlBG.getHeight();
		new StringBuilder("imgClassicControlBG WxH:").append(bgWidth).append(" X ").append(bgHeight);
		// Leftover height is split into three equal gaps: above the game area, between it and the
		// keypad, and below. For example, a display height of 2340 with a keypad of 900 and a game
		// area of 1100 gives gaps of 113.
		int paddingBetween = (displayHeight - (bgHeight + gameBGHeight)) / 3;
		new StringBuilder("distanceHeight:").append(paddingBetween);
		ImageView directionKeyBG = (ImageView) midlet.findViewById(R.id.imgClassicDirectionBG);
		int directionWidth = directionKeyBG.getWidth();
		int directionHeight = directionKeyBG.getHeight();
		new StringBuilder("imgDirectionKeyBG WxH:").append(directionWidth).append(" X ").append(directionHeight);
		ImageView selectKeyBG = (ImageView) midlet.findViewById(R.id.imgSelectionBG);
		new StringBuilder("imgSelectKeyBG WxH:").append(directionWidth).append(" X ").append(directionHeight);
		int verticalMargin;
		if (portrait) {
			verticalMargin = paddingBetween;
		} else {
			verticalMargin = sidePadding;
		}

		ImageView gameScreenBG = (ImageView) midlet.findViewById(R.id.imgClassicGameBG);
		// Centring uses the view's currently measured width; the new width set below only takes
		// effect after requestLayout.
		int gameBGX = (displayWidth - gameScreenBG.getWidth()) / 2;
		gameScreenBG.getLayoutParams().width = gameBGWidth;
		if (portrait) {
			gameScreenBG.getLayoutParams().height = gameBGHeight - heightLeftSoft;
		} else {
			gameScreenBG.getLayoutParams().height = (sidePadding << 2) + gameScreenHeight;
		}
		gameScreenBG.requestLayout();
		gameScreenBG.setX(gameBGX);
		if (!portrait && Build.MODEL.contains("SM-M105F")) {
			gameBGX += 4;
			gameScreenBG.setX(gameBGX);
		}
		gameScreenBG.setY(verticalMargin);
		new StringBuilder("imgClassicGameBG WxH:").append(gameBGWidth).append(" X ").append(gameBGHeight).append(" X ").append(gameScreenBG.getLayoutParams().height);

		ImageButton buttonUp = (ImageButton) this.midlet.findViewById(R.id.buttonUp);
		ImageButton buttonDown = (ImageButton) this.midlet.findViewById(R.id.buttonDown);
		ImageButton buttonLeft = (ImageButton) this.midlet.findViewById(R.id.buttonLeft);
		ImageButton buttonRight = (ImageButton) this.midlet.findViewById(R.id.buttonRight);
		int buttonWidth = buttonUp.getWidth();
		int buttonHeight = buttonUp.getHeight();
		int bgY;// ClassicBG Y
		// In portrait the keypad sits one gap below the game background; in landscape it is
		// centred vertically.
		if (portrait) {
			bgY = (verticalMargin + gameBGHeight) + paddingBetween;
		} else {
			bgY = (displayHeight / 2) - (bgHeight / 2);
		}
		if (this.verticalOffset <= 0.0F || !portrait) {
			classicControlBG.setY(bgY);
		} else {
			classicControlBG.setY((int) (bgY - (this.verticalOffset / 2.0F)));
		}
		//移动遮罩图片
		ImageButton img_mask = (ImageButton)this.midlet.findViewById(R.id.imgClassicControlMask);
		img_mask.setY(bgY);
		// Inset that centres the direction-pad background vertically inside the keypad background.
		int directionInset = (bgHeight - directionHeight) / 2;
		int gameBGRight;
		// Horizontal span used to place the direction pad and the selection keys symmetrically
		// about the display centre.
		if (portrait) {
			gameBGRight = (buttonHeight * 5 + displayWidth) / 3;
			gameBGRight += bgHeight / 2;
		} else {
			gameBGRight = (gameBGWidth + ((buttonHeight << 1) + displayWidth)) / 2;
			gameBGRight += bgHeight / 2;
		}
		// On two models in landscape, the keypad background and mask are made 130 px wider than
		// the display.
		if ((Build.MODEL.equals("Nexus 9") && !portrait) || (Build.MODEL.equals("SM-T710") && !portrait)){
			classicControlBG.getLayoutParams().width = displayWidth + 130;
		}else {
			classicControlBG.getLayoutParams().width = displayWidth;
		}
		classicControlBG.requestLayout();

		//同理： 适配遮罩图片
		if ((Build.MODEL.equals("Nexus 9") && !portrait) || (Build.MODEL.equals("SM-T710") && !portrait)){
			img_mask.getLayoutParams().width = displayWidth + 130;
		}else {
			img_mask.getLayoutParams().width = displayWidth;
		}
		img_mask.requestLayout();
		new StringBuilder("Name ").append(Build.MODEL);
		// The direction pad starts half the spare width from the left, plus the inset.
		int startX = ((displayWidth - gameBGRight) / 2) + directionInset;
		int startY = bgY + directionInset;
		directionKeyBG.setX(startX);
		directionKeyBG.setY(startY);
		// The selection area mirrors the direction pad about the display centre.
		int selectionX = ((displayWidth + gameBGRight) / 2) - directionInset - directionWidth;
		int buttonBackX;
		int leftSoftX;
		int rightSoftX;
		int softKeyY;
		// The back toggle is centred, with the left soft key just to its left and the right soft
		// key just to its right.
		if (portrait) {
			buttonBackX = (displayWidth / 2) - (widthBack / 2);
			leftSoftX = buttonBackX - leftSoftKey.getWidth();
			rightSoftX = buttonBackX + buttonBack.getWidth();
			softKeyY = sidePadding * 3 + (verticalMargin + gameScreenHeight);
		} else {
			buttonBackX = (displayWidth / 2) - (widthBack / 2);
			leftSoftX = buttonBackX - leftSoftKey.getWidth();
			rightSoftX = buttonBackX + buttonBack.getWidth();
			softKeyY = (displayHeight - heightLeftSoft) + sidePadding;
		}
		if (this.verticalOffset > 0.0F && !portrait) {
			leftSoftX = (int) (leftSoftX - (this.verticalOffset / 2.0F));
			rightSoftX = (int) (rightSoftX - (this.verticalOffset / 2.0F));
			buttonBackX = (int) (buttonBackX - (this.verticalOffset / 2.0F));
		}
		leftSoftKey.setX(leftSoftX);
		leftSoftKey.setY(softKeyY);
		rightSoftKey.setX(rightSoftX);
		rightSoftKey.setY(softKeyY);
		buttonBack.setY(softKeyY);
		buttonBack.setX(buttonBackX);
		// Builds a cross around the pad centre. Up sits above the centre, down starts at it, left
		// ends at it and right starts at it, with buttonHeight used as the side buttons'
		// horizontal extent. For example, a pad 300 wide at x 100 with 80x100 buttons gives
		// centerX 250, upX 210 and leftX 150.
		int centerX = startX + (directionWidth / 2);
		int centerY = startY + (directionHeight / 2);
		int upX = centerX - (buttonWidth / 2);
		int upY = centerY - buttonHeight;
		int leftX = centerX - buttonHeight;
		int sideY = centerY - (buttonWidth / 2);
		// One model moves the left, up and right buttons 15 px to the left.
		if (Build.MODEL.equals("LG-F300S")) {
			leftX -= 15;
			upX -= 15;
			centerX -= 15;
		}
		int upButtonY;
		int downButtonY;
		if (this.verticalOffset > 0.0F) {
			if (portrait) {
				upButtonY = (int) (upY - (this.verticalOffset / 2.0F));
				sideY = (int) (sideY - (this.verticalOffset / 2.0F));
				downButtonY = (int) (centerY - (this.verticalOffset / 2.0F));
			} else {
				upX = (int) (upX - (this.verticalOffset / 2.0F));
				leftX = (int) (leftX - (this.verticalOffset / 2.0F));
				centerX = (int) (centerX - (this.verticalOffset / 2.0F));
				downButtonY = centerY;
				upButtonY = upY;
			}
		} else {
			downButtonY = centerY;
			upButtonY = upY;
		}

		buttonUp.setX(upX);
		buttonUp.setY(upButtonY);
		buttonDown.setX(upX);
		buttonDown.setY(downButtonY);
		buttonLeft.setX(leftX);
		buttonLeft.setY(sideY);
		buttonRight.setX(centerX);
		buttonRight.setY(sideY);
		ImageButton button1 = (ImageButton) this.midlet.findViewById(R.id.button1);
		ImageButton button3 = (ImageButton) this.midlet.findViewById(R.id.button3);
		ImageButton button7 = (ImageButton) this.midlet.findViewById(R.id.button7);
		ImageButton button9 = (ImageButton) this.midlet.findViewById(R.id.button9);
		int keyWidth = button1.getWidth();
		int keyHeight = button1.getHeight();
		// The corner keys sit diagonally off the cross, each pushed out by keyOffset along both
		// axes.
		int leftKeyX = upX - keyWidth;
		int topKeyY = sideY - keyHeight;
		int rightKeyX = upX + buttonWidth;
		int bottomKeyY = sideY + buttonWidth;
		keyOffset = 2.0F * gameScale;
		button1.setX(leftKeyX - keyOffset);
		button1.setY(topKeyY - keyOffset);
		button3.setX(rightKeyX + keyOffset);
		button3.setY(topKeyY - keyOffset);
		button7.setX(leftKeyX - keyOffset);
		button7.setY(bottomKeyY + keyOffset);
		button9.setX(rightKeyX + keyOffset);
		button9.setY(bottomKeyY + keyOffset);
		ImageButton buttonStar = (ImageButton) this.midlet.findViewById(R.id.buttonStar);
		ImageButton buttonHashtag = (ImageButton) this.midlet.findViewById(R.id.buttonHashtag);
		ImageButton buttonD = (ImageButton) this.midlet.findViewById(R.id.buttonD);
		ImageButton buttonC = (ImageButton) this.midlet.findViewById(R.id.buttonC);
		int starWidth = buttonStar.getWidth();
		int starHeight = buttonStar.getHeight();
		// The selection keys form the same cross around their own centre: star on top, C below,
		// hashtag left and D right. The star reuses upY, so in portrait it gets the shifted value
		// below.
		int selectionCenterX = selectionX + (directionWidth / 2);
		int starX = selectionCenterX - (starWidth / 2);
		int lowerKeyY = (centerY + buttonHeight) - starHeight;
		int hashtagX = selectionCenterX - buttonHeight;
		int middleKeyY = centerY - (starHeight / 2);
		int buttonDX = (selectionCenterX + buttonHeight) - starWidth;
		if (this.verticalOffset > 0.0F) {
			if (portrait) {
				upY = (int) (upY - (this.verticalOffset / 2.0F));
				middleKeyY = (int) (middleKeyY - (this.verticalOffset / 2.0F));
				lowerKeyY = (int) (lowerKeyY - (this.verticalOffset / 2.0F));
			} else {
				starX = (int) (starX - (this.verticalOffset / 2.0F));
				hashtagX = (int) (hashtagX - (this.verticalOffset / 2.0F));
				buttonDX = (int) (buttonDX - (this.verticalOffset / 2.0F));
			}
		}
		// The selection background spans from the hashtag's left edge to D's right edge, and from
		// the star's top to C's bottom.
		selectKeyBG.getLayoutParams().width = buttonDX - hashtagX + buttonC.getWidth();
		selectKeyBG.getLayoutParams().height = lowerKeyY - upY + buttonC.getHeight();
		buttonStar.setX(starX);
		buttonStar.setY(upY);
		buttonC.setX(starX);
		buttonC.setY(lowerKeyY);
		buttonHashtag.setX(hashtagX);
		buttonHashtag.setY(middleKeyY);
		buttonD.setX(buttonDX);
		buttonD.setY(middleKeyY);
		// Centred using the background's currently measured height, not the size just set.
		int selectY = (middleKeyY - (selectKeyBG.getHeight() / 2)) + (buttonD.getHeight() / 2);
		selectKeyBG.setX(hashtagX);
		selectKeyBG.setY(selectY);
		// The game screen frame is centred horizontally, two paddings below the background's top
		// margin.
		int frameX = (displayWidth - gameScreenWidth) / 2;
		int frameY = (sidePadding << 1) + verticalMargin;
		// In landscape the game background is re-centred above the soft-key row. If the soft keys
		// would run off the bottom, they are moved up to the background's bottom edge.
		if (!portrait) {
			if (softKeyY > gameScreenBG.getLayoutParams().height) {
				verticalMargin = (softKeyY - gameScreenBG.getLayoutParams().height) / 2;
				frameY = (sidePadding << 1) + verticalMargin;
				gameScreenBG.setY(verticalMargin);
			}
			if (displayHeight - softKeyY < leftSoftKey.getHeight()) {
				int gameBGBottom = gameScreenBG.getLayoutParams().height + verticalMargin;
				if (gameBGBottom < softKeyY) {
					leftSoftKey.setY(gameBGBottom);
					rightSoftKey.setY(gameBGBottom);
					buttonBack.setY(gameBGBottom);
				}
			}
			if (this.verticalOffset > 0.0F) {
				frameX = (int) (frameX - (this.verticalOffset / 2.0F));
			}
		}
		FrameLayout frameClassicGameScreen = (FrameLayout) this.midlet.findViewById(R.id.frameClassicGameScreen);
		frameClassicGameScreen.getLayoutParams().width = gameScreenWidth;
		frameClassicGameScreen.getLayoutParams().height = gameScreenHeight;
		frameClassicGameScreen.requestLayout();
		frameClassicGameScreen.setX(frameX);
		frameClassicGameScreen.setY(frameY);
	}

	/**
	 * A null screen leaves the current canvas in place. A new one is stored and layout setup is
	 * posted to the UI thread. Whenever a canvas was already set, the options menu is closed,
	 * which assumes the provider's context is a MidletActivity.
	 */
	public final void setGameCanvas(GameScreen screen) {
		GameScreen oldScreen = gameCanvas;
		if (screen != null) {
			gameCanvas = screen;
			midlet.runOnUiThread(new LayoutSetupTask(this));
		}
		if (oldScreen != null) {
			((MidletActivity) ActivityProvider.getContext()).closeOptionsMenu();
		}
	}

	/**
	 * touch事件处理
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Only touch-down gives feedback; returning false leaves the event to the view's own
		// handling.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ActivityProvider.touchFeedback();
				break;
			default:
				break;
		}
		return false;
	}

}
