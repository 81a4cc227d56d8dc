/*
 * Plain holder of actor-like fields (list links, position, timing, sounds and projectile
 * references) with no behavior of its own.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

public final class ActorState
{
    Actor[] nodeHeads;
    Actor prevNode;
    Actor nextNode;
    int listIndex;
    int state;
    int modeI;
    int triggerA;
    int triggerB;
    int triggerC;
    boolean boolJ;
    boolean boolK;
    int intL;
    short shortM;
    short shortN;
    int posX;
    int posY;
    int resourceId;
    int flagBits;
    Projectile targetRef;
    Projectile[] targetRefs;
    short shortX;
    short shortY;
    short shortW;
    short shortH;
    int extraA;
    int extraB;
    boolean enabledFlag;
    boolean boolFlag2;
    int animMode;
    int ctrlX;
    int ctrlY;
    int depth;
    int timer;
    int targetX;
    int targetY;
    int imageId;
    int extraNh;
    int extraNi;
    int extraNj;
    int extraNk;
    int[] argArray;
    int soundIndex;
    int maxValue;
    int zeroValue;
    int minFrame;
    int frameDivisor;
    int endSound;
    int layer;
    
    /**
     * Only minFrame, frameDivisor, maxValue and zeroValue get explicit starts; every other field
     * begins at Java's zero, false or null.
     */
    ActorState() {
        super();
        this.minFrame = 0;
        this.frameDivisor = 1;
        this.maxValue = 1000;
        this.zeroValue = 0;
    }
}
