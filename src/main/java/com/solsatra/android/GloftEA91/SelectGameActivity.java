/*
 * Runs the game-selection screen: a pager of game splash pages with a numbered seek-bar thumb, a
 * play button that starts the game at the current page, and a long-press-free bookmark toggle that
 * moves chosen games to the front of the list and saves them. onCreate builds the views, prepares
 * the UI sounds, shows the license popup on first run and replays saved bookmarks, while onResume
 * and onWindowFocusChanged resync the pager, mirror the sound setting into each embedded game and
 * drive the store-icon animation. Nearly all state is static, so listeners, dialogs and other
 * activities read and write the same fields; the static view fields are only usable after onCreate
 * has assigned them. The per-game arrays are rebuilt by refreshGameList from snapshots taken when
 * the class loads, so every shared per-game array stays index-aligned with gameNames. Quit,
 * license, update and ban dialogs are built here and share the popupDialog field where one is
 * kept.
 */
package com.solsatra.android.GloftEA91;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.buongiorno.wrapper.util.Utils;
import com.solsatra.engine.EngineFacade;
import com.solsatra.freemium.FreemiumState;
import com.solsatra.android.GloftEA91.MCGbrain.GloftBRC3;
import com.solsatra.android.GloftEA91.MCGheroofsparta.GloftSPAW;
import com.solsatra.android.GloftEA91.MCGnova.GloftNOVA;
import com.solsatra.android.GloftEA91.MCGwildwestguns.GloftWWGU;
import com.solsatra.android.GloftEA91.MCGzombiewood.GloftZOMM;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.DisplayHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.LifecycleHelper;
import com.solsatra.android.wrapper.UpdateSettings;
import com.solsatra.http.AccessTokens;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class SelectGameActivity extends android.support.v4.app.FragmentActivity
    implements android.view.View.OnClickListener, android.view.View.OnTouchListener
{

    /**
     * Builds a looping animation whose first frame is the static button_g image with zero
     * duration, followed by button_g_0 through button_g_51 at 32 ms each, so one loop of the 52
     * moving frames takes 52 × 32 = 1664 ms. Each of those 52 drawable names must exist, because
     * getIdentifier yields 0 for a missing name and getDrawable then throws. The result is also
     * stored in buttonAnimation before being returned.
     */
    final AnimationDrawable buildButtonAnimation()
    {
        buttonAnimation = new AnimationDrawable();
        buttonAnimation.addFrame(getResources().getDrawable(R.drawable.button_g), 0);
        for(int i = 0; i < 52; i++)
        {
            Drawable drawable = getResources().getDrawable(getResources().getIdentifier((new StringBuilder("button_g_")).append(i).toString(), "drawable", getPackageName()));
            buttonAnimation.addFrame(drawable, 32);
        }

        buttonAnimation.setOneShot(false);
        return buttonAnimation;
    }

    /**
     * Reads the density from the system resources rather than from this activity's resources, so
     * the value is not affected by the configuration updates that resetFontScale pushes into the
     * activity's resources.
     */
    private static float getDensity()
    {
        android.util.DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
        return displaymetrics.density;
    }

    /**
     * Any stored value other than "0", including the empty default when the key was never written,
     * counts as first run and makes onCreate show the license popup.
     */
    public static boolean isFirstTime()
    {
        return !ActivityProvider.getPrefString("is_first_time", "", "com.solsatra.android.GloftEA91").equals("0");
    }

    /**
     * Only valid after onCreate has assigned settingButton, playButton and gameIconButton; before
     * that these static fields are null.
     */
    public static void enableButtons()
    {
        settingButton.setEnabled(true);
        playButton.setEnabled(true);
        gameIconButton.setEnabled(true);
    }

    /**
     * Toggles the bookmark of the game shown in the pager: when its name is already in
     * bookmarkedGames the game is un-bookmarked through refreshGameList with adding false,
     * otherwise it is bookmarked through addBookmark. In both cases restoring is false, so the
     * list is saved and the pager is moved to keep the same game on screen.
     */
    public static void selectCurrentGame()
    {
        // The pager position can exceed the number of games, so it is reduced modulo gameCount;
        // with 12 games, position 25 selects game 1.
        GameConfig.currentGame = currentIndex % gameCount;
        (new StringBuilder("#KAI: currentGame:")).append(GameConfig.currentGame);
        int bookmarkIndex = 0;
        do
        {
            if(bookmarkIndex >= bookmarkedGames.size())
                break;
            if(gameNames[GameConfig.currentGame].equals(bookmarkedGames.get(bookmarkIndex)))
            {
                refreshGameList(GameConfig.currentGame, false, false);
                return;
            }
            bookmarkIndex++;
        } while(true);
        // Reached only when the loop found no bookmark with this name.
        addBookmark(GameConfig.currentGame, false);
    }

    /**
     * Shows a modal update dialog: types 2, 3 and 5 use the required-update layout, every other
     * value the optional one. Types 4 and 5 additionally require Wi-Fi, and the text can be
     * replaced by a server message. The dialog cannot be cancelled by touch or back, so only its
     * buttons and key listener close it.
     */
    public static void showUpdateDialog(int updateType, Context context)
    {
        // Once set, onResume skips its auto-update checks for as long as the process keeps this
        // static value.
        nvsShown = true;
        MenuLanguageActivity.applyLanguage();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        UpdateDialogHelper.setDialogFullscreen(dialog);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // In this optional branch the second value sent to the engine depends on
        // GameState.forceUpdate; the required branch below always sends the value used when
        // forceUpdate is set.
        if(updateType != 2 && updateType != 3 && updateType != 5)
        {
            if(EngineFacade.getInstance() != null)
            {
                EngineFacade.getInstance();
                EngineFacade.dispatchStrings(51909, new String[] {
                    (new StringBuilder("INT:")).append(Integer.toString(238556)).toString(), (new StringBuilder("INT:")).append(Integer.toString(GameState.forceUpdate ? 274648 : 274647)).toString()
                });
            }
            // The layout must be set before the findViewById calls below, because those look up
            // views inside whichever layout was chosen here.
            dialog.setContentView(R.layout.nvs_optional_dialog);
        } else
        {
            if(EngineFacade.getInstance() != null)
            {
                EngineFacade.getInstance();
                EngineFacade.dispatchStrings(51909, new String[] {
                    (new StringBuilder("INT:")).append(Integer.toString(238556)).toString(), (new StringBuilder("INT:")).append(Integer.toString(274648)).toString()
                });
            }
            dialog.setContentView(R.layout.nvs_upgrade_required_dialog);
        }
        dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Typeface sansTypeface = Typeface.createFromAsset(ActivityProvider.getActivity().getAssets(), "fonts/Sansation_Regular.ttf");
        Typeface defaultTypeface = Typeface.DEFAULT;
        Typeface monospaceTypeface = Typeface.MONOSPACE;
        TextView statusText = (TextView)dialog.findViewById(R.id.tvAvailableStatus);
        TextView updateText = (TextView)dialog.findViewById(R.id.tv_update);
        TextView exitText = (TextView)dialog.findViewById(R.id.tv_exit);
        TextView connectionText = (TextView)dialog.findViewById(R.id.tv_ConnectionStatus);
        ImageButton updateButton = (ImageButton)dialog.findViewById(R.id.ibtn_update);
        ImageButton exitButton = (ImageButton)dialog.findViewById(R.id.ibtn_exit);
        ImageButton settingsButton = (ImageButton)dialog.findViewById(R.id.ibtn_setting);
        // Italian gets an 11 sp connection text, every other language 13 sp; both can be lowered
        // again below for narrow screens.
        if(MenuLanguageActivity.getSavedLanguage().equals("it"))
            connectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11F);
        else
            connectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
        String defaultMessage = "";
        // With no network at all, the connection warning and a shortcut to the settings are shown
        // whatever the update type.
        if(!ActivityProvider.isNetworkAvailable())
        {
            connectionText.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
        }
        // Types 1 and 4 use the optional text and types 2, 3 and 5 the mandatory one; any other
        // type leaves the message empty unless the server message below replaces it.
        if(updateType == 1)
        {
            defaultMessage = ActivityProvider.getActivity().getString(R.string.UPDATE_NON_MANDATORY);
        } else
        if(updateType == 2 || updateType == 3)
        {
            defaultMessage = ActivityProvider.getActivity().getString(R.string.UPDATE_MANDATORY);
        } else
        if(updateType == 4)
        {
            // For the Wi-Fi types the warning text is replaced by the Wi-Fi requirement and is
            // shown whenever Wi-Fi is not connected, even if mobile data is.
            defaultMessage = ActivityProvider.getActivity().getString(R.string.UPDATE_NON_MANDATORY);
            connectionText.setText(ActivityProvider.getActivity().getString(R.string.NVS_NEED_WIFI));
            if(!ActivityProvider.isWifiConnected())
            {
                connectionText.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.VISIBLE);
            }
        } else
        if(updateType == 5)
        {
            defaultMessage = ActivityProvider.getActivity().getString(R.string.UPDATE_MANDATORY);
            connectionText.setText(ActivityProvider.getActivity().getString(R.string.NVS_NEED_WIFI));
            if(!ActivityProvider.isWifiConnected())
            {
                connectionText.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.VISIBLE);
            }
        }
        if(GameState.customMessageEnabled && (GameState.sessionToken == null || GameState.sessionToken.equals("")))
        {
            String languageCode = GameState.getLanguageCode();
            if(languageCode != null)
                languageCode.equals("");
        }
        // A server-provided message replaces the default update text
        String message;
        if(GameState.customMessageEnabled && GameState.sessionToken != null && !GameState.sessionToken.equals(""))
            message = GameState.sessionToken;
        else
            message = defaultMessage;
        statusText.setText(message);
        // The bundled font is applied first and then overridden where needed, so the overrides
        // below must stay after these four calls.
        statusText.setTypeface(sansTypeface);
        connectionText.setTypeface(sansTypeface);
        updateText.setTypeface(sansTypeface);
        exitText.setTypeface(sansTypeface);
        // Below API 24 with Vietnamese selected, the system default font is used instead of the
        // bundled one; on one device model the monospace font replaces it again, so that check
        // must follow the default-font step.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && MenuLanguageActivity.getSavedLanguage().equals("vi"))
        {
            statusText.setTypeface(defaultTypeface);
            connectionText.setTypeface(defaultTypeface);
            updateText.setTypeface(defaultTypeface);
            exitText.setTypeface(defaultTypeface);
            if(Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi"))
            {
                statusText.setTypeface(monospaceTypeface);
                connectionText.setTypeface(monospaceTypeface);
                updateText.setTypeface(monospaceTypeface);
                exitText.setTypeface(monospaceTypeface);
            }
        }
        // The update button's listener receives the views and all three typefaces it may restyle;
        // the exit button dismisses the dialog, the settings button opens system settings, and the
        // key listener holds the dialog so it can act on it.
        updateButton.setOnClickListener(new ExitButtonClickListener(connectionText, settingsButton, statusText, sansTypeface, updateText, defaultTypeface, monospaceTypeface));
        updateButton.setOnTouchListener(new TouchWakeListener());
        exitButton.setOnClickListener(new DismissAndExitListener(dialog));
        exitButton.setOnTouchListener(new WakeOnTouchListener());
        settingsButton.setOnClickListener(new OpenSettingsListener());
        dialog.setOnKeyListener(new HomeKeyListener(dialog));
        Display display = ((WindowManager)ActivityProvider.getActivity().getSystemService("window")).getDefaultDisplay();
        int width = display.getWidth();
        // Screens at most 500 px wide get smaller texts, which overrides the language-based size
        // set above for the connection text.
        if(width <= 500)
        {
            connectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11F);
            updateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
            exitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
        }
        // Both sides are derived from the screen width captured in onCreate: a 1080 px wide screen
        // gives a 918 × 702 px dialog.
        dialog.getWindow().setLayout((int)(screenWidth * 0.85F), (int)(screenWidth * 0.65F));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * On API 19 and above hides the status and navigation bars with sticky immersive flags and
     * attaches a visibility listener to the decor view; below API 19 nothing is changed.
     */
    public static void enableImmersiveMode(Activity activity)
    {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // IMMERSIVE_STICKY needs API 19, hence the guard.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            View view = activity.getWindow().getDecorView();
            view.setOnSystemUiVisibilityChangeListener(new ImmersiveModeListener(view));
        }
    }

    /**
     * Only acts when the given configuration's font scale differs from 1. It then forces the scale
     * to 1, refreshes the display metrics from the default display and sets scaledDensity equal to
     * density, so sp sizes render like dp sizes; with a density of 3.0, scaledDensity becomes 3.0
     * whatever the user's font setting.
     */
    public static void resetFontScale(Context context, Configuration configuration)
    {
        if(configuration.fontScale != 1.0F)
        {
            configuration.fontScale = 1.0F;
            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
            ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(displaymetrics);
            displaymetrics.scaledDensity = configuration.fontScale * displaymetrics.density;
            // Pushes the modified configuration and metrics into the resources of the given
            // context, which is what makes later sp sizes use the reset scale.
            context.getResources().updateConfiguration(configuration, displaymetrics);
        }
    }

    /**
     * Does nothing when sound is off; any exception from start, such as an unprepared player, is
     * caught and printed so a sound failure never interrupts the caller.
     */
    public static void playSound(MediaPlayer mediaplayer)
    {
        if(soundOn)
            try
            {
                mediaplayer.start();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
    }

    /**
     * Keeps bookmarkedGames sorted by the comparator, then rebuilds every per-game array.
     * restoring is passed on as the no-save, no-pager-move switch.
     */
    private static void addBookmark(int gameIndex, boolean restoring)
    {
        // The name is appended and, when there are two or more, bookmarkedGames is sorted with
        // CaseInsensitiveComparator, so the front of the game list follows that order rather than
        // the order in which games were bookmarked.
        bookmarkedGames.add(gameNames[gameIndex]);
        if(bookmarkedGames.size() > 1)
            sortGames(bookmarkedGames);
        (new StringBuilder("#KAI: AddtoBookMark2:")).append(gameNames[gameIndex]);
        // gameIndex is still the position in the old gameNames order, which is what
        // refreshGameList expects.
        refreshGameList(gameIndex, true, restoring);
    }

    /**
     * Applies the same six immersive flags as enableImmersiveMode, unconditionally and without
     * registering a visibility listener.
     */
    public static void setFullscreen(Activity activity)
    {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shows a full-screen, non-cancelable popup with GameState.banMessage and a support button; it
     * is stored in the shared popupDialog, so while it is showing onBackPressed does not open the
     * quit dialog, and onDestroy dismisses it.
     */
    public static void showBanPopup(Context context)
    {
        if(banPopupEnabled)
        {
            popupDialog = new Dialog(context);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            popupDialog.setContentView(R.layout.ban_popup);
            popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            popupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            popupDialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            popupDialog.setContentView(R.layout.ban_popup);
            // Applies the fonts to the first child of the content frame, i.e. the root of the
            // inflated ban layout.
            UpdateDialogHelper.applyFontToViews(context, (ViewGroup)((ViewGroup)popupDialog.findViewById(android.R.id.content)).getChildAt(0));
            TextView textview = (TextView)popupDialog.findViewById(R.id.tvMess);
            ButtonNew buttonnew = (ButtonNew)popupDialog.findViewById(R.id.btnCC);
            textview.setText(GameState.banMessage);
            // The scrolling movement method lets a long ban message scroll inside the text view
            // instead of being cut off.
            textview.setMovementMethod(new ScrollingMovementMethod());
            buttonnew.setOnClickListener(new SupportLinkClickListener());
            buttonnew.setOnTouchListener(new TouchFeedbackListener());
            popupDialog.setOnKeyListener(new SupportLinkKeyListener());
            popupDialog.setCanceledOnTouchOutside(false);
            popupDialog.setCancelable(false);
            popupDialog.show();
            // The flags are set only when the popup really showed and the context is the activity
            // ActivityProvider currently tracks: bannedSaved marks a ban check as pending and
            // latamFlag marks it as done.
            if(popupDialog.isShowing() && ActivityProvider.getActivity() == context)
            {
                if(GameState.bannedSaved)
                    GameState.banCheckPending = true;
                if(GameState.latamFlag)
                    GameState.banCheckDone = true;
            }
        }
    }

    /**
     * Sorts the given list in place with CaseInsensitiveComparator.
     */
    private static void sortGames(ArrayList arraylist)
    {
        Collections.sort(arraylist, new CaseInsensitiveComparator());
    }

    /**
     * Accepts null, since onCreate passes every descriptor even when opening it failed; a failing
     * close is printed rather than thrown so the remaining descriptors still get closed.
     */
    private static void closeDescriptor(AssetFileDescriptor descriptor)
    {
        if(descriptor == null)
            return;
        try
        {
            descriptor.close();
        }
        catch(java.io.IOException exception)
        {
            exception.printStackTrace();
        }
    }

    // Puts the bookmarked games first and rebuilds the per-game arrays in the new order
    private static void refreshGameList(int gameIndex, boolean adding, boolean restoring)
    {
        // Before this runs, orderedGames and gameNames hold the same names in the same order, with
        // the bookmarked games first and in bookmarkedGames order. That makes gameIndex a valid
        // position in orderedGames, and when the game is already bookmarked, also its position in
        // bookmarkedGames. adding true means the game at gameIndex is being added; false means it
        // is being removed. restoring true skips saving and moving the pager, as during the
        // startup restore.
        String currentName = gameNames[gameIndex];
        (new StringBuilder("#KAI: name_ofCurrentGame:")).append(currentName);
        for(int k = 0; k < GameConfig.gameInfos.size(); k++)
            (new StringBuilder("#KAI: ")).append(((UpdateSettings)GameConfig.gameInfos.get(k)).name);

        // Adding example: names A, B, C, D with no bookmarks and C at index 2 being bookmarked.
        // The entry at index 2 is removed, leaving A, B, D; the loop below is skipped for a single
        // bookmark; C is then inserted at the front, giving C, A, B, D. Bookmarking A next (now at
        // index 1) gives bookmarks A, C, removes index 1 to get C, B, D, removes C in the loop to
        // get B, D, and inserts A, C to get A, C, B, D.
        if(adding)
            orderedGames.remove(gameIndex);
        // Removes the other bookmarked names from the unbookmarked part. When removing, the entry
        // whose bookmark index equals gameIndex is kept, so the game falls back into the sorted
        // list.
        if(bookmarkedGames.size() > 1)
        {
            int bookmarkIndex = 0;
            do
            {
                if(bookmarkIndex >= bookmarkedGames.size())
                    break;
                for(int orderedIndex = 0; orderedIndex < orderedGames.size(); orderedIndex++)
                    if(((String)bookmarkedGames.get(bookmarkIndex)).equals(orderedGames.get(orderedIndex)) && (adding || !adding && bookmarkIndex != gameIndex))
                        orderedGames.remove(orderedIndex);

                bookmarkIndex++;
            } while(true);
        }
        // On removal, the unbookmarked part is re-sorted and the entry is dropped from
        // bookmarkedGames by position. This relies on gameIndex also being its bookmark index.
        if(!adding)
        {
            sortGames(orderedGames);
            bookmarkedGames.remove(gameIndex);
        }
        // Bookmarks go to positions 0, 1, 2 … in bookmarkedGames order, in front of the
        // unbookmarked names.
        for(int bookmarkIndex = 0; bookmarkIndex < bookmarkedGames.size(); bookmarkIndex++)
            orderedGames.add(bookmarkIndex, bookmarkedGames.get(bookmarkIndex));

        String nameArray[] = new String[orderedGames.size()];
        // toArray fills a new array, so the snapshot in defaultGameNames keeps its original order
        // even though gameNames is replaced below.
        String names[] = (String[])orderedGames.toArray(nameArray);
        int originalIndices[] = new int[orderedGames.size()];
        (new StringBuilder("#KAI: ListGameCurrent:")).append(orderedGames.size());
        // originalIndices maps each new position to the game's position in the original order; in
        // the C, A, B, D example above it holds 2, 0, 1, 3. A name with no match leaves its entry
        // at 0, which would map it to the first original game.
        for(int orderedIndex = 0; orderedIndex < orderedGames.size(); orderedIndex++)
        {
            for(int originalIndex = 0; originalIndex < defaultGameNames.length; originalIndex++)
                if(((String)orderedGames.get(orderedIndex)).equals(defaultGameNames[originalIndex]))
                    originalIndices[orderedIndex] = originalIndex;

        }

        int codes[] = new int[orderedGames.size()];
        int descriptionIds[] = new int[orderedGames.size()];
        int icons[] = new int[orderedGames.size()];
        String titles[] = new String[orderedGames.size()];
        ArrayList infos = new ArrayList();
        // Rebuilds description ids, codes, icons, titles and infos from the original-order
        // snapshots, so all per-game arrays stay aligned with the new name order.
        for(int orderedIndex = 0; orderedIndex < originalIndices.length; orderedIndex++)
        {
            descriptionIds[orderedIndex] = gameDescriptionIds[originalIndices[orderedIndex]];
            codes[orderedIndex] = gameCodes[originalIndices[orderedIndex]];
            icons[orderedIndex] = gameIcons[originalIndices[orderedIndex]];
            titles[orderedIndex] = gameTitles[originalIndices[orderedIndex]];
            infos.add(gameInfos.get(originalIndices[orderedIndex]));
        }

        // Publishing the rebuilt arrays to the shared configuration keeps every class that indexes
        // GameConfig by game position consistent with the new order; all six must be replaced
        // together.
        ViewIds.descriptionIds = descriptionIds;
        GameConfig.gameCodes = codes;
        GameConfig.gameIcons = icons;
        GameConfig.gameTitles = titles;
        GameConfig.gameInfos = infos;
        GameConfig.gameNames = names;
        gameNames = names;
        if(!restoring)
        {
            // The saved list is what onCreate replays at the next start.
            ActivityProvider.saveList("GAME_NAME_LIST_BOOKMARKED", bookmarkedGames, "com.solsatra.android.GloftEA91");
            pagerAdapter.notifyDataSetChanged();
            gamePager.destroyDrawingCache();
            // newPosition becomes the new position of the game that was current, so the pager keeps
            // showing the same game after reordering.
            int newPosition = 0;
            // newPosition stays 0 when the name is not found; the match ignores case.
            for(int nameIndex = 0; nameIndex < gameNames.length; nameIndex++)
            {
                String name = gameNames[nameIndex];
                if(name.equalsIgnoreCase(currentName))
                    newPosition = nameIndex;
            }

            gameNameLabel.setText(currentName);
            gamePager.setCurrentItem(newPosition);
            return;
        }
        // During restore the adapter is still told about the new order, but nothing is saved and
        // the current page is left as is.
        pagerAdapter.notifyDataSetChanged();
        gamePager.destroyDrawingCache();
    }

    /**
     * soundIndex follows the order loaded in onCreate: 0 swipe, 1 opening, 2 back, 3 browse, 4
     * confirm, 5 play, 6 ABXY, 7 D-pad, 8 shoulder, 9 start. Exceptions, including those from a
     * pool or id array that was never created because loading failed, are caught and printed.
     */
    public static void playSoundEffect(int soundIndex)
    {
        if(soundOn)
            try
            {
                soundPool.play(soundIds[soundIndex], 1.0F, 1.0F, 1, 0, 1.0F);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
    }

    @Override
    protected void attachBaseContext(Context context)
    {
        String language;
        // Two device models take the language saved from the language menu; all others take the
        // language from ActivityProvider. The chosen code wraps the base context before the
        // activity uses its resources.
        if(android.os.Build.MODEL.equals("SM-N915FY") || android.os.Build.MODEL.equals("HTC One SV"))
            language = MenuLanguageActivity.getSavedLanguage();
        else
            language = ActivityProvider.getLanguage();
        super.attachBaseContext(LocaleContextWrapper.wrap(context, language));
        // The font-scale reset is applied to the incoming context, not the wrapped one.
        resetFontScale(context, new Configuration());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onBackPressed()
    {
        // lastTouchTime is shared with onClick, so a back press within 600 ms of a click, or of
        // another back press, is ignored; the first press qualifies because lastTouchTime starts
        // at 0.
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastTouchTime;
        lastTouchTime = now;
        // Ignore presses that follow the previous one within 600 ms
        if(elapsed > 600L)
        {
            playSound(backSound);
            resetFontScale(currentActivity, new Configuration());
            // A new quit dialog is built only when no dialog held in popupDialog is showing, which
            // also covers the ban popup.
            if(popupDialog == null || !popupDialog.isShowing())
            {
                popupDialog = new Dialog(currentActivity);
                popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popupDialog.setContentView(R.layout.new_quit_game_dialog);
                popupDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                popupDialog.setCancelable(false);
                Typeface sansTypeface = Typeface.createFromAsset(ActivityProvider.getActivity().getAssets(), "fonts/Sansation_Regular.ttf");
                Typeface viTypeface;
                Typeface modelTypeface;
                TextView messageText;
                TextView yesText;
                TextView noText;
                TextView moreGameText;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && MenuLanguageActivity.getSavedLanguage().equals("vi"))
                    viTypeface = Typeface.DEFAULT;
                else
                    viTypeface = sansTypeface;
                if(Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi"))
                    modelTypeface = Typeface.MONOSPACE;
                else
                    modelTypeface = viTypeface;
                messageText = (TextView)popupDialog.findViewById(R.id.tvMess);
                yesText = (TextView)popupDialog.findViewById(R.id.tv_yes);
                noText = (TextView)popupDialog.findViewById(R.id.tv_no);
                moreGameText = (TextView)popupDialog.findViewById(R.id.tv_moregame);
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
                if(android.os.Build.MODEL.equals("LG-F300S") || android.os.Build.MODEL.equals("SM-G950F"))
                    moreGameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
                ((ImageButton)popupDialog.findViewById(R.id.buttonG)).setOnClickListener(new OpenWebsiteListener(this));
                ((ImageButton)popupDialog.findViewById(R.id.ibtn_yes)).setOnClickListener(new ExitClickListener(this));
                ((ImageButton)popupDialog.findViewById(R.id.ibtn_no)).setOnClickListener(new PopupDismissClickListener(this));
                // The key listener receives this activity so key presses on the dialog can act on
                // it.
                popupDialog.setOnKeyListener(new PopupBackKeyListener(this));
                popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                popupDialog.show();
            }
            // Each arrow ends up INVISIBLE, so it is hidden but still keeps its space in the
            // layout.
            arrowLeft.setVisibility(View.GONE);
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.GONE);
            arrowRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        // The 600 ms guard shares lastTouchTime with onBackPressed; a click that falls inside the
        // window is dropped entirely, including its sound.
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastTouchTime;
        lastTouchTime = now;
        // Ignore clicks that follow the previous one within 600 ms
        if(elapsed > 600L)
        {
            switch(view.getId())
            {
            case R.id.buttonPlay:
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        javax.microedition.midlet.MidletActivity.bmd = 0;
                    needDrawAnim = false;
                    // Any pending dialog held by ActivityProvider is discarded before launching.
                    if(ActivityProvider.pendingDialog != null)
                        ActivityProvider.pendingDialog = null;
                    // With no value in MidletActivity.activity, the play button closes the
                    // activity and exits the process instead of launching.
                    if(javax.microedition.midlet.MidletActivity.activity == null)
                    {
                        finish();
                        Utils.exit(0);
                        break;
                    }
                    // The selected game is recomputed from the pager position, using the same
                    // modulo as selectCurrentGame, and its settings entry is taken from the
                    // reordered gameInfos, which stays aligned with the page order.
                    GameConfig.currentGame = currentIndex % gameCount;
                    GameConfig.selectGame((UpdateSettings)GameConfig.gameInfos.get(GameConfig.currentGame));
                    GameTracking.suppressTracking();
                    playSound(launchSound);
                    // The session id is read, incremented and saved, and the total time is saved
                    // back unchanged; a game whose last session id was 4 is tracked with session
                    // 5.
                    long totalTime = GameTracking.getTotalTime(GameConfig.currentGame);
                    int sessionId = GameTracking.getSessionId(GameConfig.currentGame);
                    int newSessionId = sessionId + 1;
                    GameTracking.saveSessionId(GameConfig.currentGame, newSessionId);
                    GameTracking.saveTotalTime(GameConfig.currentGame, totalTime);
                    GameTracking.trackEvent(GameConfig.currentGame, newSessionId, totalTime, 313669);
                    break;
                }
            case R.id.buttonSetting:
                startActivity(new Intent(this, MenuOptionActivity.class));
                // Tracking is suppressed before leaving for the settings screen, as for the play
                // button.
                GameTracking.suppressTracking();
                playSound(confirmSound);
                break;
            case R.id.buttonG:
                {
                    // Each tap while offline counts towards launchThreshold; when the count
                    // reaches it, the store-icon animation restarts from its first frame and the
                    // count resets. With the default threshold of 3, the third such tap restarts
                    // it. pauseCount is also raised by focus loss in onWindowFocusChanged, so both
                    // kinds of event add to the same count.
                    if(!GameState.isNetworkConnected())
                    {
                        pauseCount = 1 + pauseCount;
                        if(pauseCount == launchThreshold)
                        {
                            if(gameIconAnimation.isRunning())
                                gameIconAnimation.stop();
                            gameIconAnimation.start();
                            pauseCount = 0;
                        }
                    } else
                    {
                        needDrawAnim = false;
                    }
                    playSound(confirmSound);
                    // ActivityProvider is reset and pointed at this activity before the store page
                    // is opened, even when the open is then skipped because of no network.
                    ActivityProvider.clearState();
                    ActivityProvider.setActivity(this);
                    currentActivity = this;
                    if(!GameState.isNetworkConnected())
                    {
                        Toast.makeText(ActivityProvider.getActivity(), getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The store page opens in an external viewer only when a network connection is
                    // present; otherwise the toast above is the only reaction.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://store.example/catalog/#category/nouveautes/105")));
                    break;
                }
            default:
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Uses currentActivity rather than this; both are the same once onCreate has run.
        resetFontScale(currentActivity, new Configuration());
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // ActivityProvider and currentActivity are set first because resetFontScale and the
        // redirect below run before any view exists.
        super.onCreate(bundle);
        ActivityProvider.setActivity(this);
        currentActivity = this;
        resetFontScale(currentActivity, new Configuration());
        // Until AppFlags.initialized is set, the app is relaunched at the .Start activity in a new
        // task, so this instance finishes without building its UI.
        if(!AppFlags.initialized)
        {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), (new StringBuilder()).append(getPackageName()).append(".Start").toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            // Tracking is shut down here as in onDestroy, because this instance finishes without
            // building its UI.
            GameTracking.onDestroy();
            return;
        }
        // Records in the embedded game engine whether the device runs API 26 or later.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            com.solsatra.android.GloftEA91.MCGbubble.Engine.api26OrLater = true;
        else
            com.solsatra.android.GloftEA91.MCGbubble.Engine.api26OrLater = false;
        // The window flags and the no-title feature must be set before setContentView, as Android
        // requires features to be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.new_multi_game_format);
        UpdateDialogHelper.applyFontToViews(this, (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
        // width and height are local ints used for the size checks and handed to setupScreen;
        // screenWidth and screenHeight keep the same values as static floats for the dialog sizing
        // and the ratio below.
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        density = getDensity();
        findViewById(R.id.iv_btn_about);
        Typeface sansTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
        Typeface viTypeface;
        Typeface modelTypeface;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && MenuLanguageActivity.getSavedLanguage().equals("vi"))
            viTypeface = Typeface.DEFAULT;
        else
            viTypeface = sansTypeface;
        if(Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi"))
            modelTypeface = Typeface.MONOSPACE;
        else
            modelTypeface = viTypeface;
        arrowLeft = (ImageView)findViewById(R.id.iv_arrow_left);
        arrowRight = (ImageView)findViewById(R.id.iv_arrow_right);
        gamePager = (ViewPager)findViewById(R.id.splashPager);
        gameSeekBar = (SeekBar)findViewById(R.id.seekbar);
        // Seek bar progress runs from 0 to gameCount - 1, one step per game.
        gameSeekBar.setMax(gameCount - 1);
        thumbView = LayoutInflater.from(this).inflate(R.layout.custom_thumb, null, false);
        // The ratio is height over width as floats: portrait 1920 × 1080 gives 1.78 and changes
        // nothing, 2340 × 1080 gives 2.17 and enlarges the spacer weight to 1.7, and any ratio
        // below 1.6, such as 1.5 or a landscape screen below 1, sets the pager weight to 5.2.
        float aspectRatio = screenHeight / screenWidth;
        if(aspectRatio < 1.6F)
        {
            LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams)gamePager.getLayoutParams();
            pagerParams.weight = 5.2f;
            gamePager.setLayoutParams(pagerParams);
        } else
        if(aspectRatio > 1.9f)
        {
            LinearLayout spacer = (LinearLayout)findViewById(R.id.spacer);
            LinearLayout.LayoutParams spacerParams = (LinearLayout.LayoutParams)spacer.getLayoutParams();
            spacerParams.weight = 1.7f;
            spacer.setLayoutParams(spacerParams);
        }
        gameNameLabel = (TextView)findViewById(R.id.tv_game_name);
        playLabel = (TextView)findViewById(R.id.tv_play);
        playLabel.setText(getString(R.string.play));
        // Only the exact 480 × 800 and 480 × 854 pixel sizes get a 20 sp game-name label.
        if(width == 480 && height == 800 || width == 480 && height == 854)
            gameNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
        pagerAdapter = new GamePagerAdapter(this, getSupportFragmentManager());
        gamePager.setAdapter(pagerAdapter);
        // The pager is opened at the stored position, and the label and thumb are derived from it
        // modulo gameCount; the thumb number is one-based.
        gamePager.setCurrentItem(currentIndex);
        gameNameLabel.setText(gameNames[currentIndex % gameCount]);
        gameSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        gameSeekBar.setThumb(buildThumbDrawable(1 + currentIndex % gameCount));
        arrowLeft.setOnClickListener(new PreviousPageClickListener(this));
        arrowRight.setOnClickListener(new NextSlideListener(this));
        gamePager.addOnPageChangeListener(new SlidePageChangeListener(this));
        ActivityProvider.setActivity(this);
        currentActivity = this;
        // Only the exact values on and off change the flag; any other value, including the empty
        // default, keeps soundOn as it was, which is true from the static initializer on a first
        // launch.
        String soundSetting = ActivityProvider.getPrefString("save_game_sound", "", "com.solsatra.android.GloftEA91");
        if(soundSetting.equals("on"))
            soundOn = true;
        else
        if(soundSetting.equals("off"))
            soundOn = false;
        // The vibration preference follows the same rule: only on or off change
        // ActivityProvider.vibrationOn.
        String vibrationSetting = ActivityProvider.getPrefString("save_game_vibration", "", "com.solsatra.android.GloftEA91");
        if(vibrationSetting.equals("on"))
            ActivityProvider.vibrationOn = true;
        else
        if(vibrationSetting.equals("off"))
            ActivityProvider.vibrationOn = false;
        // Setting this flag after the views are built stops later onCreate calls in this process
        // from redirecting to the start activity.
        AppFlags.initialized = true;
        GameConfig.displayWidth = 240;
        GameConfig.displayHeight = 320;
        GameConfig.appName = "GloftEA91";
        GameConfig.autoStart = true;
        new GameConfig(currentActivity, 0.01F, "".split(","), "".split(","), "com.solsatra.android.GloftEA91");
        // When real-size mode is on and the device is not the one excluded model, width and height
        // are replaced by the display's real size, read through reflection, which includes areas
        // taken by the system bars.
        if(AppFlags.useRealSize && !android.os.Build.MODEL.equals("SM-N915FY"))
        {
            Point point = new Point();
            try
            {
                Method method = Class.forName("android.view.Display").getDeclaredMethod("getRealSize", Point.class);
                if(!method.isAccessible())
                    method.setAccessible(true);
                method.invoke(display, point);
            }
            catch(Exception exception) { }
            width = point.x;
            height = point.y;
        }
        GameConfig.setupScreen(getPackageManager(), width, height);
        moreGameLabel = (TextView)findViewById(R.id.tv_moregame);
        // Converts the label's pixel text size back to sp using the system scaled density: 39 px
        // at 3.0 gives 13.
        baseTextSize = (int)(moreGameLabel.getTextSize() / Resources.getSystem().getDisplayMetrics().scaledDensity);
        playButton = (ImageButton)findViewById(R.id.buttonPlay);
        playButton.setOnClickListener(this);
        // Ten dp converted to pixels with rounding: at density 3.0 this is 30.5, truncated to 30,
        // handed to the play button's touch listener.
        int pressedPaddingTop = (int)(Resources.getSystem().getDisplayMetrics().density * 10.0F + 0.5F);
        playButton.setOnTouchListener(new PlayButtonTouchListener(this, pressedPaddingTop));
        ImageButton settingImageButton = (ImageButton)findViewById(R.id.buttonSetting);
        settingImageButton.setOnClickListener(this);
        settingImageButton.setOnTouchListener(this);
        settingButton = (ImageButton)findViewById(R.id.buttonSetting);
        gameIconButton = (ImageButton)findViewById(R.id.buttonG);
        gameIconButton.setOnClickListener(this);
        gameIconButton.setOnTouchListener(this);
        gameIconButton.setOnTouchListener(new ButtonAnimationTouchListener(this));
        findViewById(R.id.frameLayoutG);
        // The descriptors are declared outside the try so the finally block can close whichever of
        // them were opened, even if a later step throws.
        AssetFileDescriptor swipeDescriptor = null, openingDescriptor = null, backDescriptor = null, browseDescriptor = null, confirmDescriptor = null, launchDescriptor = null, abxyDescriptor = null, dpadDescriptor = null, shoulderDescriptor = null, startDescriptor = null;
        try
        {
            // Each sound is opened from the assets and prepared synchronously into its MediaPlayer
            // before the next one; the same descriptor is reused below for the SoundPool load.
            swipeDescriptor = getAssets().openFd("sounds/sfx_ui_swipe.ogg");
            swipeSound.setDataSource(swipeDescriptor.getFileDescriptor(), swipeDescriptor.getStartOffset(), swipeDescriptor.getLength());
            swipeSound.prepare();
            openingDescriptor = getAssets().openFd("sounds/sfx_opening.ogg");
            openingSound.setDataSource(openingDescriptor.getFileDescriptor(), openingDescriptor.getStartOffset(), openingDescriptor.getLength());
            openingSound.prepare();
            backDescriptor = getAssets().openFd("sounds/sfx_ui_back.ogg");
            backSound.setDataSource(backDescriptor.getFileDescriptor(), backDescriptor.getStartOffset(), backDescriptor.getLength());
            backSound.prepare();
            browseDescriptor = getAssets().openFd("sounds/sfx_ui_browse.ogg");
            browseSound.setDataSource(browseDescriptor.getFileDescriptor(), browseDescriptor.getStartOffset(), browseDescriptor.getLength());
            browseSound.prepare();
            confirmDescriptor = getAssets().openFd("sounds/sfx_ui_confirm.ogg");
            confirmSound.setDataSource(confirmDescriptor.getFileDescriptor(), confirmDescriptor.getStartOffset(), confirmDescriptor.getLength());
            confirmSound.prepare();
            launchDescriptor = getAssets().openFd("sounds/sfx_ui_play.ogg");
            launchSound.setDataSource(launchDescriptor.getFileDescriptor(), launchDescriptor.getStartOffset(), launchDescriptor.getLength());
            launchSound.prepare();
            abxyDescriptor = getAssets().openFd("sounds/sfx_controller_button_ABXY.ogg");
            buttonAbxySound.setDataSource(abxyDescriptor.getFileDescriptor(), abxyDescriptor.getStartOffset(), abxyDescriptor.getLength());
            buttonAbxySound.prepare();
            dpadDescriptor = getAssets().openFd("sounds/sfx_controller_button_D-pad.ogg");
            dpadSound.setDataSource(dpadDescriptor.getFileDescriptor(), dpadDescriptor.getStartOffset(), dpadDescriptor.getLength());
            dpadSound.prepare();
            shoulderDescriptor = getAssets().openFd("sounds/sfx_controller_button_LR.ogg");
            shoulderSound.setDataSource(shoulderDescriptor.getFileDescriptor(), shoulderDescriptor.getStartOffset(), shoulderDescriptor.getLength());
            shoulderSound.prepare();
            startDescriptor = getAssets().openFd("sounds/sfx_controller_button_Start.ogg");
            startSound.setDataSource(startDescriptor.getFileDescriptor(), startDescriptor.getStartOffset(), startDescriptor.getLength());
            startSound.prepare();
            // The opening jingle plays only when sound is on, as soon as its player is prepared.
            if(soundOn)
                openingSound.start();
            // API 21 and later build the pool with a single stream; older versions use the legacy
            // constructor on the music stream. Either way only one pool sound plays at a time.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                soundPool = new SoundPool.Builder().setMaxStreams(1).build();
            else
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            // The ten ids must keep this order, since playSoundEffect indexes them by position.
            soundIds = new int[10];
            soundIds[0] = soundPool.load(swipeDescriptor, 1);
            soundIds[1] = soundPool.load(openingDescriptor, 1);
            soundIds[2] = soundPool.load(backDescriptor, 1);
            soundIds[3] = soundPool.load(browseDescriptor, 1);
            soundIds[4] = soundPool.load(confirmDescriptor, 1);
            soundIds[5] = soundPool.load(launchDescriptor, 1);
            soundIds[6] = soundPool.load(abxyDescriptor, 1);
            soundIds[7] = soundPool.load(dpadDescriptor, 1);
            soundIds[8] = soundPool.load(shoulderDescriptor, 1);
            soundIds[9] = soundPool.load(startDescriptor, 1);
            (new StringBuilder(" Lee ---- SoundID: ")).append(soundIds[0]);
        }
        catch(Exception exception)
        {
            // A failure leaves every later player unprepared and, from that point, the pool or its
            // remaining ids unset; the screen still continues to build.
            exception.printStackTrace();
        }
        finally
        {
            // The descriptors are closed only after both the players and the pool have used them.
            closeDescriptor(swipeDescriptor);
            closeDescriptor(openingDescriptor);
            closeDescriptor(backDescriptor);
            closeDescriptor(browseDescriptor);
            closeDescriptor(confirmDescriptor);
            closeDescriptor(launchDescriptor);
            closeDescriptor(abxyDescriptor);
            closeDescriptor(dpadDescriptor);
            closeDescriptor(shoulderDescriptor);
            closeDescriptor(startDescriptor);
        }
        // On first run the license popup is shown over the game list, with its links underlined
        // and routed to their own listeners and the accept button closing it; back is handled by
        // its key listener, since the dialog cannot be cancelled.
        if(isFirstTime())
        {
            Dialog dialog = new Dialog(currentActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.license_popup);
            Typeface licenseTypeface = Typeface.createFromAsset(ActivityProvider.getActivity().getAssets(), "fonts/Sansation_Regular.ttf");
            // Same font fallback as in the update dialog: system default below API 24 for
            // Vietnamese, then monospace on one device model.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && MenuLanguageActivity.getSavedLanguage().equals("vi"))
                licenseTypeface = Typeface.DEFAULT;
            if(Build.MODEL.contains("BNTV600") && MenuLanguageActivity.getSavedLanguage().equals("vi"))
                licenseTypeface = Typeface.MONOSPACE;
            TextView titleView = (TextView)dialog.findViewById(R.id.tvMess);
            TextView policyView = (TextView)dialog.findViewById(R.id.tvPP);
            TextView cookiesView = (TextView)dialog.findViewById(R.id.cookies);
            TextView termsView = (TextView)dialog.findViewById(R.id.tvTOU);
            TextView eulaView = (TextView)dialog.findViewById(R.id.tvUELA);
            TextView acceptView = (TextView)dialog.findViewById(R.id.tv_Accept);
            titleView.setTypeface(licenseTypeface, Typeface.BOLD);
            titleView.setText(getString(R.string.coopa).toUpperCase());
            policyView.setTypeface(licenseTypeface, Typeface.BOLD);
            termsView.setTypeface(licenseTypeface, Typeface.BOLD);
            eulaView.setTypeface(licenseTypeface, Typeface.BOLD);
            acceptView.setTypeface(licenseTypeface, Typeface.BOLD);
            cookiesView.setTypeface(licenseTypeface, Typeface.BOLD);
            // Underline the links
            policyView.setPaintFlags(policyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            termsView.setPaintFlags(termsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            eulaView.setPaintFlags(eulaView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            cookiesView.setPaintFlags(cookiesView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            policyView.setOnClickListener(new PrivacyPolicyListener(this));
            policyView.setOnTouchListener(this);
            cookiesView.setOnClickListener(new CookiesListener(this));
            cookiesView.setOnTouchListener(this);
            termsView.setOnClickListener(new TermsOfUseListener(this));
            termsView.setOnTouchListener(this);
            eulaView.setOnClickListener(new UelaListener(this));
            eulaView.setOnTouchListener(this);
            ImageButton acceptButton = (ImageButton)dialog.findViewById(R.id.ibtn_Accept);
            acceptButton.setOnClickListener(new DismissFirstTimeListener(this, dialog));
            acceptButton.setOnTouchListener(this);
            dialog.setOnKeyListener(new GoBackKeyListener(this));
            // The system bars stay hidden while the license popup is up.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // The pager arrows end up INVISIBLE while the popup is up, keeping their layout space.
            arrowLeft.setVisibility(View.GONE);
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.GONE);
            arrowRight.setVisibility(View.INVISIBLE);
        }
        // The update and ban checks run on every creation, independently of the first-run popup.
        UpdateDialogHelper.checkAutoUpdate(this);
        UpdateDialogHelper.checkBanStatus(this);
        // A refresh task is posted to run on this thread three seconds after creation.
        new Handler().postDelayed(new RefreshRunnable(this), 3000L);
        gameIconAnimation = buildButtonAnimation();
        gameIconButton.setImageDrawable(gameIconAnimation);
        // The animation starts here only when LogoActivity has flagged its resources as ready;
        // clearing the flag makes this happen once per such signal, not on every later creation.
        if(LogoActivity.resourcesReady)
        {
            gameIconAnimation.start();
            needDrawAnim = true;
            LogoActivity.resourcesReady = false;
        }
        new ArrayList();
        // Restores saved bookmarks with restoring true, so nothing is saved back and the pager is
        // not moved during startup. Names no longer in gameNames are skipped.
        ArrayList savedBookmarks = ActivityProvider.loadList("GAME_NAME_LIST_BOOKMARKED", defaultBookmarks, "com.solsatra.android.GloftEA91");
        for(int savedIndex = 0; savedIndex < savedBookmarks.size(); savedIndex++)
        {
            (new StringBuilder("#Kai ListGameNameBookMark_tmp:")).append((String)savedBookmarks.get(savedIndex));
            // nameCount is taken before any bookmark is added; the length stays the same because
            // refreshGameList only reorders, while gameNames itself is replaced by each
            // addBookmark call.
            int nameCount = gameNames.length;
            for(int gameIndex = 0; gameIndex < nameCount; gameIndex++)
                if(((String)savedBookmarks.get(savedIndex)).equals(gameNames[gameIndex]))
                    addBookmark(gameIndex, true);

        }

        // Re-reads the shared order so the label matches it, whether or not any bookmark was
        // restored.
        gameNames = GameConfig.gameNames;
        gameNameLabel.setText(gameNames[currentIndex % gameCount]);
    }

    @Override
    public void onDestroy()
    {
        // The popup is dismissed before the activity is destroyed, because a dialog still showing
        // when its activity goes away leaks its window.
        if(popupDialog != null && popupDialog.isShowing())
            popupDialog.dismiss();
        super.onDestroy();
        GameTracking.onDestroy();
    }

    @Override
    public void onPause()
    {
        (new StringBuilder("######################debug needDrawAnim")).append(" onPause ").append(pauseCount);
        super.onPause();
        GameTracking.onPause();
        // Clearing the flag means the next focus gain leaves the store icon on its static frame
        // unless the launch count reaches its threshold.
        needDrawAnim = false;
    }

    @Override
    public void onResume()
    {
        // Runs before super.onResume so the reset scale is already in place when the views are
        // laid out again.
        resetFontScale(currentActivity, new Configuration());
        boolean densityChanged;
        // The density is compared with the last recorded value; a change while the freemium screen
        // is shown resets that freemium state.
        if(density != getDensity())
        {
            density = getDensity();
            densityChanged = true;
        } else
        {
            densityChanged = false;
        }
        if(densityChanged && FreemiumState.isFreemiumShown())
            FreemiumState.resetFreemium();
        // The sound setting is copied into each embedded game's own static flag in the sense that
        // field uses: soundMuted-style fields and GloftSPAW.paused2 and GloftBRC3.soundEnabled2
        // are set true when sound is off, while the soundEnabled fields of the modern combat and
        // New York games are set false. The two branches must stay exact mirrors of each other.
        if(!soundOn)
        {
            com.solsatra.android.GloftEA91.MCGalienquarantine.QuarantineEngine.soundMuted = true;
            com.solsatra.android.GloftEA91.MCGmorderncombat2.GameEngine.soundEnabled = false;
            GloftNOVA.soundMuted = true;
            GloftWWGU.soundMuted = true;
            GloftZOMM.soundMuted = true;
            com.solsatra.android.GloftEA91.MCGgangstar2.GangstarEngine.soundMuted = true;
            GloftSPAW.paused2 = true;
            com.solsatra.android.GloftEA91.MCGbubble.Engine.soundMuted = true;
            com.solsatra.android.GloftEA91.MCGmiaminights2.GameEngine.soundMuted = true;
            GloftBRC3.soundEnabled2 = true;
            com.solsatra.android.GloftEA91.MCGdungeonhunter.SoundManager.soundMuted = true;
            com.solsatra.android.GloftEA91.MCGmidnightpool.GloftMPOL.soundMuted = true;
            com.solsatra.android.GloftEA91.MCGplatinumsolitaire3.Game.soundMuted = true;
            com.solsatra.android.GloftEA91.MCGmylifeinnewyork.GameFlags.soundEnabled = false;
        } else
        {
            com.solsatra.android.GloftEA91.MCGalienquarantine.QuarantineEngine.soundMuted = false;
            com.solsatra.android.GloftEA91.MCGmorderncombat2.GameEngine.soundEnabled = true;
            GloftNOVA.soundMuted = false;
            GloftWWGU.soundMuted = false;
            GloftZOMM.soundMuted = false;
            com.solsatra.android.GloftEA91.MCGgangstar2.GangstarEngine.soundMuted = false;
            GloftSPAW.paused2 = false;
            com.solsatra.android.GloftEA91.MCGbubble.Engine.soundMuted = false;
            com.solsatra.android.GloftEA91.MCGmiaminights2.GameEngine.soundMuted = false;
            GloftBRC3.soundEnabled2 = false;
            com.solsatra.android.GloftEA91.MCGdungeonhunter.SoundManager.soundMuted = false;
            com.solsatra.android.GloftEA91.MCGmidnightpool.GloftMPOL.soundMuted = false;
            com.solsatra.android.GloftEA91.MCGplatinumsolitaire3.Game.soundMuted = false;
            com.solsatra.android.GloftEA91.MCGmylifeinnewyork.GameFlags.soundEnabled = true;
        }
        ActivityProvider.setActivity(this);
        LifecycleHelper.checkFirstRun();
        // Listeners may have moved currentIndex while the activity was paused, so the pager, thumb
        // and progress are resynced to it here.
        gamePager.setCurrentItem(currentIndex);
        gameSeekBar.setThumb(buildThumbDrawable(1 + currentIndex % gameCount));
        gameSeekBar.setProgress(currentIndex % gameCount);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onResume();
        MenuLanguageActivity.applyLanguage();
        ((WindowManager)getSystemService("window")).getDefaultDisplay().getWidth();
        // The two device models get a 13 sp label before the label field is looked up again below.
        if(android.os.Build.MODEL.equals("LG-F300S") || android.os.Build.MODEL.equals("SM-G950F"))
            moreGameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
        moreGameLabel = (TextView)findViewById(R.id.tv_moregame);
        // The label texts are reloaded from resources after applyLanguage so a language change
        // made elsewhere shows on return.
        moreGameLabel.setText(getString(R.string.txtmoregame));
        (new StringBuilder("####Lee: ")).append(baseTextSize);
        playLabel = (TextView)findViewById(R.id.tv_play);
        playLabel.setText(getString(R.string.play));
        playLabel.setGravity(Gravity.CENTER);
        GameTracking.onResume();
        (new StringBuilder("AutoUpdate - s_isShowNVS ")).append(nvsShown);
        // The update checks run only while no update dialog has been shown in this process. Access
        // tokens and the SDK configuration are initialized once a connection exists and the tokens
        // are not yet initialized.
        if(!nvsShown)
        {
            if(GameState.isNetworkConnected() && !AccessTokens.isInitialized())
            {
                AccessTokens.initialize();
                GameState.initSdkConfig();
            }
            LogoActivity.checkAutoUpdate();
            new StringBuilder("AutoUpdate - AutoUpdate.loadDownloadLink()= ").append(AutoUpdate.getDownloadLink());
            new StringBuilder("AutoUpdate - JW_Federation.IsInitialized()= ").append(AccessTokens.isInitialized());
            UpdateDialogHelper.checkAutoUpdate(this);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch(event.getAction())
        {
        default:
            return false;

        // Always returns false so the click listeners still receive the event.
        case MotionEvent.ACTION_DOWN:
            // The shared click sound plays on touch-down only; every other action returns false at
            // once.
            ActivityProvider.playClickSound();
            break;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // FocusHelper decides whether the change counts as gaining focus; its answer, not the raw
        // flag, drives both branches below.
        boolean focused = FocusHelper.handleFocusChange(hasFocus);
        if(focused)
        {
            (new StringBuilder("hasFocus debug false SUM 00000")).append(pauseCount);
            DisplayHelper.refresh(this);
            (new StringBuilder("######################debug num_launch_on_server ")).append(launchThreshold);
            // Online, a non-empty launch value from the server sets the threshold; otherwise,
            // before the logo screen has initialized, the stored preference is used with the
            // current value as default. The result is then stored, so it survives without a
            // connection.
            if(GameState.isNetworkConnected())
            {
                if(ActivityProvider.getLaunchConfigValue("launch") != null && !ActivityProvider.getLaunchConfigValue("launch").equals(""))
                    launchThreshold = Integer.valueOf(ActivityProvider.getLaunchConfigValue("launch")).intValue();
                else
                if(!LogoActivity.logoInitialized)
                    launchThreshold = ActivityProvider.getIntPreference("num_launch_on_server", launchThreshold);
                (new StringBuilder("######################debug num_launch_on_server@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ ")).append(launchThreshold);
                ActivityProvider.setIntPreference("num_launch_on_server", launchThreshold);
            } else
            if(!LogoActivity.logoInitialized)
                launchThreshold = ActivityProvider.getIntPreference("num_launch_on_server", launchThreshold);
            // The count only triggers on an exact match: with a threshold of 3, the third focus
            // loss or offline icon tap followed by regaining focus starts the animation and resets
            // the count.
            if(pauseCount == launchThreshold)
            {
                pauseCount = 0;
                needDrawAnim = true;
            }
            if(needDrawAnim)
            {
                // The animation is started only if it is not already running, so repeated focus
                // gains do not restart it mid-loop.
                if(!gameIconAnimation.isRunning())
                    gameIconAnimation.start();
            } else
            {
                gameIconAnimation.stop();
                // Selecting frame 0 after stopping shows the static button image, since stop alone
                // leaves the current frame.
                gameIconAnimation.selectDrawable(0);
            }
            ((SplashFragment)pagerAdapter.instantiateItem(gamePager, currentIndex)).restoreSplash();
        }
        if(!focused)
        {
            // Losing focus stops the animation on its static frame and counts towards
            // launchThreshold.
            needDrawAnim = false;
            pauseCount = 1 + pauseCount;
            gameIconAnimation.stop();
            gameIconAnimation.selectDrawable(0);
            (new StringBuilder("hasFocus debug false SUM ")).append(pauseCount);
        }
    }

    // Renders the "current/total" label into a bitmap used as the seek bar thumb
    public final Drawable buildThumbDrawable(int number)
    {
        // number is one-based, e.g. 3 of 12 reads "3/12", or "12/3" for Arabic. Measured with
        // UNSPECIFIED specs, and a new bitmap is built on each call.
        Typeface typeface = Typeface.createFromAsset(ActivityProvider.getActivity().getAssets(), "fonts/Sansation_Regular.ttf");
        ((TextView)thumbView.findViewById(R.id.tvProgress)).setTypeface(typeface);
        if(MenuLanguageActivity.getSavedLanguage().equals("ar"))
            ((TextView)thumbView.findViewById(R.id.tvProgress)).setText(gameCount + "/" + number);
        else
            ((TextView)thumbView.findViewById(R.id.tvProgress)).setText(number + "/" + gameCount);
        // Layout params must be set before measuring because the view was inflated without a
        // parent.
        thumbView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        thumbView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        // The bitmap takes exactly the measured size of the label, so a longer text such as 12/12
        // yields a wider thumb than 3/12.
        Bitmap bitmap = Bitmap.createBitmap(thumbView.getMeasuredWidth(), thumbView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view has no parent, so it must be laid out by hand before draw, or it would render
        // at zero size.
        thumbView.layout(0, 0, thumbView.getMeasuredWidth(), thumbView.getMeasuredHeight());
        thumbView.draw(canvas);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Pager position; it may exceed the number of games, so readers take it modulo gameCount.
     */
    static int currentIndex;
    static ViewPager gamePager;
    static android.support.v4.view.PagerAdapter pagerAdapter;
    public static int pendingIndex;
    /**
     * Created in onCreate and left null if loading fails before that point.
     */
    private static SoundPool soundPool;
    /**
     * Ten ids in the order listed at playSoundEffect.
     */
    private static int soundIds[];
    /**
     * The activity instance most recently created; used as the context for dialogs and font-scale
     * resets.
     */
    public static android.support.v4.app.FragmentActivity currentActivity;
    public static ImageButton gameIconButton;
    public static AnimationDrawable gameIconAnimation;
    public static TextView playLabel;
    private static TextView moreGameLabel;
    private static int baseTextSize;
    static SeekBar gameSeekBar;
    /**
     * Captured in onCreate as floats; showUpdateDialog derives the dialog size from screenWidth
     * and onCreate the layout ratio from both.
     */
    private static float screenWidth;
    private static float screenHeight;
    static TextView gameNameLabel;
    public static ImageButton playButton;
    private static ImageButton settingButton;
    public static AnimationDrawable buttonAnimation;
    /**
     * Holds the quit or ban dialog, whichever was shown last; onBackPressed and onDestroy check
     * it.
     */
    public static Dialog popupDialog;
    /**
     * Whether the store-icon animation should run on the next focus gain.
     */
    public static boolean needDrawAnim;
    public static MediaPlayer swipeSound;
    private static MediaPlayer openingSound;
    public static MediaPlayer backSound;
    private static MediaPlayer browseSound;
    public static MediaPlayer confirmSound;
    private static MediaPlayer launchSound;
    private static MediaPlayer buttonAbxySound;
    private static MediaPlayer dpadSound;
    private static MediaPlayer shoulderSound;
    public static MediaPlayer startSound;
    /**
     * Defaults to true and is updated from the saved preference in onCreate; it gates both
     * MediaPlayer and SoundPool playback.
     */
    public static boolean soundOn;
    private static boolean banPopupEnabled;
    public static boolean gameSelected;
    // Set by the in-game pause button.
    public static boolean pauseButtonPressed;
    public static boolean pauseButtonHandled;
    /**
     * Fixed at class load from the length of GameConfig.gameCodes; every modulo over the pager
     * position uses it.
     */
    static final int gameCount;
    /**
     * Current display order, bookmarks first; replaced by refreshGameList while defaultGameNames
     * keeps the original array.
     */
    public static String gameNames[];
    /**
     * Snapshot of the original name order. refreshGameList looks names up here to reindex
     * gameDescriptionIds, gameCodes, gameIcons, gameTitles and gameInfos, so these must keep the
     * original order.
     */
    private static final String defaultGameNames[];
    /**
     * Original-order snapshot of description ids, indexed by the same positions as
     * defaultGameNames; the following four snapshots follow the same rule.
     */
    private static final int gameDescriptionIds[];
    private static final int gameCodes[];
    private static final int gameIcons[];
    private static final String gameTitles[];
    private static final ArrayList gameInfos;
    /**
     * Bookmarked names, kept sorted with CaseInsensitiveComparator and saved under
     * GAME_NAME_LIST_BOOKMARKED.
     */
    public static ArrayList bookmarkedGames;
    /**
     * Empty list passed as the default when no saved bookmarks exist.
     */
    private static ArrayList defaultBookmarks;
    /**
     * Working list that refreshGameList reorders; it must hold the same names in the same order as
     * gameNames between calls.
     */
    private static ArrayList orderedGames;
    /**
     * Counts offline store-icon taps and focus losses; reset to 0 when it equals launchThreshold.
     */
    private static int pauseCount;
    /**
     * Default 3; replaced by the server value or the stored preference in onWindowFocusChanged.
     */
    public static int launchThreshold;
    public static boolean launchPending;
    public static boolean exitPending;
    public static boolean inputEnabled;
    /**
     * Last seen system density; onResume compares against it to detect a change.
     */
    private static float density;
    /**
     * Set once any update dialog has been shown; blocks further auto-update checks in onResume.
     */
    private static boolean nvsShown;
    /**
     * Inflated once in onCreate and reused for every thumb rendering.
     */
    private View thumbView;
    /**
     * Shared by onClick and onBackPressed for the 600 ms guard; starts at 0.
     */
    private long lastTouchTime;
    ImageView arrowLeft;
    ImageView arrowRight;

    static 
    {
        android.util.DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        if(AppFlags.screenOrientation.compareTo("sensorLandscape") != 0 || width >= height)
            AppFlags.screenOrientation.compareTo("portrait");
        String MIDLET_VERSION = javax.microedition.midlet.MidletActivity.midletVersion;
        needDrawAnim = false;
        // The players are created when the class loads but only given data and prepared in
        // onCreate.
        swipeSound = new MediaPlayer();
        openingSound = new MediaPlayer();
        backSound = new MediaPlayer();
        browseSound = new MediaPlayer();
        confirmSound = new MediaPlayer();
        launchSound = new MediaPlayer();
        buttonAbxySound = new MediaPlayer();
        dpadSound = new MediaPlayer();
        shoulderSound = new MediaPlayer();
        startSound = new MediaPlayer();
        soundOn = true;
        banPopupEnabled = true;
        gameSelected = false;
        // These reads require GameConfig to hold its arrays before this class is first used, since
        // every snapshot is fixed here.
        gameCount = GameConfig.gameCodes.length;
        gameNames = GameConfig.gameNames;
        // gameNames and defaultGameNames start as the same array; refreshGameList replaces
        // gameNames with a new array, so the snapshot is never reordered.
        defaultGameNames = GameConfig.gameNames;
        gameDescriptionIds = ViewIds.descriptionIds;
        gameCodes = GameConfig.gameCodes;
        gameIcons = GameConfig.gameIcons;
        gameTitles = GameConfig.gameTitles;
        gameInfos = GameConfig.gameInfos;
        bookmarkedGames = new ArrayList();
        defaultBookmarks = new ArrayList();
        // A separate mutable copy, so removing and inserting names never touches the shared
        // snapshot array.
        orderedGames = new ArrayList(Arrays.asList(gameNames));
        pauseCount = 0;
        launchThreshold = 3;
        launchPending = false;
        exitPending = false;
        inputEnabled = true;
        density = 0.0F;
        nvsShown = false;
    }

}
