package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.solsatra.android.GloftEA91.R;

import java.util.ArrayList;

/**
 * The game catalog and the screen set-up shared by the launcher and the runtime. The catalog is
 * filled when the class loads, because the carousel reads it from its own static initializer.
 */
public final class GameConfig
{
    /**
     * One entry per game folder: name, folder, MIDlet class within the folder and splash image.
     * The name is the label under the carousel and the bookmark key, so it must be unique.
     */
    private static final Object[][] CATALOG = {
        {"alienquarantine", "MCGalienquarantine", "GloftALQU", R.drawable.splash_mcgalienquarantine},
        {"brain", "MCGbrain", "GloftBRC3", R.drawable.splash_mcgbrain},
        {"bubble", "MCGbubble", "GloftBUBL", R.drawable.splash_mcgbubble},
        {"detectiveridley", "MCGdetectiveridley", "GloftDTRI", R.drawable.splash_mcgdetectiveridley},
        {"dungeonhunter", "MCGdungeonhunter", "GloftDH3M", R.drawable.splash_mcgdungeonhunter},
        {"fashionicon", "MCGfashionicon", "GloftFSIC", R.drawable.splash_mcgfashionicon},
        {"gangstar2", "MCGgangstar2", "GloftGAN2", R.drawable.splash_mcggangstar2},
        {"heroofsparta", "MCGheroofsparta", "GloftSPAW", R.drawable.splash_mcgheroofsparta},
        {"little_big_city_mobile", "MCGlittle_big_city_mobile", "GloftLBCM", R.drawable.splash_mcglittle_big_city_mobile},
        {"miaminights2", "MCGmiaminights2", "GloftMMN2", R.drawable.splash_mcgmiaminights2},
        {"midnightpool", "MCGmidnightpool", "GloftMPOL", R.drawable.splash_mcgmidnightpool},
        {"morderncombat2", "MCGmorderncombat2", "GloftSAN2", R.drawable.splash_mcgmorderncombat2},
        {"motocross", "MCGmotocross", "GloftMOTR", R.drawable.splash_mcgmotocross},
        {"mylifeinnewyork", "MCGmylifeinnewyork", "GloftMLNY", R.drawable.splash_mcgmylifeinnewyork},
        {"platinumsolitaire3", "MCGplatinumsolitaire3", "GloftPSO3", R.drawable.splash_mcgplatinumsolitaire3},
        {"wildwestguns", "MCGwildwestguns", "GloftWWGU", R.drawable.splash_mcgwildwestguns},
        {"zombiewood", "MCGzombiewood", "GloftZOMM", R.drawable.splash_mcgzombiewood},
    };

    // Catalog, all in the same order; the carousel reorders them together when bookmarks change.
    public static int[] gameCodes;
    public static String[] gameNames;
    public static String[] gameTitles;
    public static int[] gameIcons;
    /** UpdateSettings of each game. */
    public static ArrayList gameInfos;
    /** Index of the chosen game in the lists above. */
    public static int currentGame;
    /** Code of the game last started by selectGame. */
    public static int gameCode;

    // Screen set-up
    public static String appName;
    /** Base game size, 240 by 320; applySettings replaces it with the scaled size of the running game. */
    public static int displayWidth;
    public static int displayHeight;
    public static boolean autoStart;
    public static int screenWidth;
    public static int screenHeight;
    private static String packageName;

    /** Private directory for the sound players' temporary files. */
    public static String tempDirName = "tmp";

    // Game scale by screen size: rows {width, height, scale}, rising in width and height. A screen
    // between two rows takes the lower row; past the second-to-last row the runtime computes it.
    public static float[][] scaleTable = {
        {0, 0, 1.0F}, {320, 480, 1.0F}, {480, 800, 1.5F}, {720, 1280, 2.0F}, {1080, 1920, 3.0F}, {1440, 2560, 4.0F}, {8192, 8192, 4.0F}
    };
    /** Portrait screens of aspect 0.75 or wider, such as tablets. */
    public static float[][] scaleTableWide = {
        {0, 0, 1.0F}, {600, 800, 1.5F}, {768, 1024, 2.0F}, {1200, 1600, 3.0F}, {1536, 2048, 4.0F}, {8192, 8192, 4.0F}
    };
    /** Portrait screens of aspect 0.5 or narrower. */
    public static float[][] scaleTableNarrow = {
        {0, 0, 1.0F}, {480, 960, 1.5F}, {720, 1440, 2.5F}, {1080, 2160, 3.5F}, {1440, 2880, 4.5F}, {8192, 8192, 4.5F}
    };
    public static float[][] landscapeScaleTable = {
        {0, 0, 1.0F}, {480, 320, 1.0F}, {800, 480, 1.5F}, {1280, 720, 2.0F}, {1920, 1080, 3.0F}, {2560, 1440, 4.0F}, {8192, 8192, 4.0F}
    };
    public static float[][] tabletLandscapeScaleTable = {
        {0, 0, 1.0F}, {1024, 600, 1.5F}, {1280, 800, 2.0F}, {1920, 1200, 3.0F}, {2560, 1600, 4.0F}, {8192, 8192, 4.0F}
    };

    static
    {
        int count = CATALOG.length;
        gameCodes = new int[count];
        gameNames = new String[count];
        gameTitles = new String[count];
        gameIcons = new int[count];
        gameInfos = new ArrayList();
        for (int i = 0; i < count; i++)
        {
            gameCodes[i] = i + 1;
            gameNames[i] = (String) CATALOG[i][0];
            gameTitles[i] = (String) CATALOG[i][0];
            gameIcons[i] = ((Integer) CATALOG[i][3]).intValue();
            gameInfos.add(new UpdateSettings((String) CATALOG[i][0], CATALOG[i][1] + "." + CATALOG[i][2]));
        }
    }

    /**
     * Records the app package the games are started in. The version and the two lists are not
     * used in this build.
     */
    public GameConfig(Activity activity, float version, String[] includes, String[] excludes, String packageName)
    {
        GameConfig.packageName = packageName;
    }

    /**
     * Takes the measured screen size.
     */
    public static void setupScreen(PackageManager packageManager, int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Starts the game's MIDlet activity. MidletActivity runs only with launchEnabled set and, in the
     * multi-game app, with launch data present.
     */
    public static void selectGame(UpdateSettings settings)
    {
        gameCode = gameCodes[gameInfos.indexOf(settings)];
        ActivityProvider.launchData = settings.name;
        AppFlags.launchEnabled = true;
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + "." + settings.midletClassName);
        try
        {
            ActivityProvider.getActivity().startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // The game's MIDlet is not part of this build.
            e.printStackTrace();
        }
    }

    public static void applySettings(UpdateSettings settings)
    {
        displayWidth = settings.width;
        displayHeight = settings.height;
    }

    /**
     * Height of the system navigation bar, which the real display size includes and the app's
     * metrics do not; 0 when the system defines none.
     */
    public static int getScreenInset()
    {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id != 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
