/*
 * Static front for one GloftEngine instance. create builds the facade and the engine on its first
 * call only, and later calls return the same facade and ignore their arguments. Every method that
 * uses the engine field needs create to have run first. isAvailable and setLanguage go straight to
 * GloftEngine's static methods, so they work before create.
 */
package com.solsatra.engine;

import com.solsatra.android.GloftEA91.GloftEngine;
import com.google.android.gms.common.i;

public final class EngineFacade extends i {
    /**
     * Stays null until create runs, so getInstance returns null before then.
     */
    private static EngineFacade instance = null;
    private static GloftEngine engine = null;
    
    protected EngineFacade() {
    }

    public static boolean isAvailable() {
        return GloftEngine.isAvailable();
    }

    public static void pause() {
        engine.pause();
    }

    public static void resume() {
        engine.resume();
    }

    public static int getState() {
        return engine.getState();
    }

    public static EngineFacade getInstance() {
        return instance;
    }

    public static void dispatchObjects(int mode, Object[] data) {
        engine.dispatchObjects(mode, data);
    }

    public static void dispatchStrings(int mode, String[] data) {
        engine.dispatchStrings(mode, data);
    }

    public static EngineFacade create(String gameName,
                                      String assetName,
                                      String mainClass,
                                      String activityName,
                                      String appId) {
        // The instance check makes creation happen once, and the engine is built with the first
        // call's names and id.
        if (instance == null) {
            instance = new EngineFacade();
            engine = GloftEngine.create(gameName, assetName, mainClass, activityName, appId);
        }
        return instance;
    }

    public static boolean isInitialized() {
        return engine.initialized;
    }

    public static void setLanguage(String language) {
        GloftEngine.setLanguage(language);
    }

    public static void update() {
        engine.update();
    }
}
