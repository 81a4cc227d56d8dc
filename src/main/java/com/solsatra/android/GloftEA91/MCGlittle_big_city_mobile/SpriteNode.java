/*
 * A scene node is drawn either from its own TileMap layer and frame or from a target Sprite's
 * current animation frame. The static helpers turn world coordinates into screen coordinates: in
 * half-scale mode they halve them, and drawLayer also subtracts the camera offset. computeBounds
 * caches a screen-space rectangle that isOnScreen tests against a fixed window. setState repaints
 * the node on some state changes before storing the new state.
 */
package com.solsatra.android.GloftEA91.MCGlittle_big_city_mobile;

public class SpriteNode {
    TileMap layer;
    Sprite target;
    int x;
    int y;
    int flags;
    int frame;
    protected int state;
    int sortKey;
    boolean flipped;
    boolean boundsComputed;
    int screenZone = 0;
    int[] bounds = new int[4];
    int lastX;
    int lastY;
    boolean dirty;
    boolean visible;

    protected boolean mirrored = false;

    /**
     * In half-scale mode the coordinates are halved before the camera is subtracted, so the camera
     * is kept in screen units; for example x=300 with cameraX=20 lands at 150-20=130.
     */
    protected static void drawLayer(TileMap layer, int frame, int x, int y, int flags, boolean centered) {
        if (layer != null) {
            if (Game.useHalfScale) {
                x >>= 1;
                y >>= 1;
            }
            x -= Game.cameraX;
            y -= Game.cameraY;
            if (Game.useHalfScale && centered) {
                layer.draw(Game.spriteSheet, frame, x, y, 0, 50);
            } else {
                layer.draw(Game.spriteSheet, frame, x, y, 0, 0, 0);
            }
        }
    }

    /**
     * Full scale forces loopDelay to -1, while half scale turns a -1 into 50 and leaves any other
     * delay as it is.
     */
    protected static void applyLoopMode(Sprite sprite) {
        if (sprite == null) return;
        if (!Game.useHalfScale) {
            if (sprite.loopDelay != -1) {
                sprite.loopDelay = -1;
            }
        } else if (sprite.loopDelay == -1) {
            sprite.loopDelay = 50;
        }
    }

    protected static void drawLayerCentered(TileMap layer, int frame, int x, int y) {
        drawLayer(layer, frame, x, y, 0, true);
    }

    /**
     * Unlike drawLayer, this does not subtract the camera. The centered half-scale draw is wrapped
     * in slot 13 with its timer value set to 50 between beginSlot and endSlot.
     */
    protected static void drawSpriteScaled(TileMap layer, int frame, int x, int y, int flags, boolean centered) {
        if (layer != null) {
            if (Game.useHalfScale && centered) {
				Game.beginSlot(13);
				Game.timers[13][1] = 50;
				Sprite.drawCentered(layer, frame, x >> 1, y >> 1, 0);
				Game.endSlot(13, false);
            } else if (Game.useHalfScale) {
                Sprite.draw(layer, frame, x >> 1, y >> 1, 0);
            } else {
                Sprite.draw(layer, frame, x, y, 0);
            }
        }
    }

    protected static void drawSpriteCentered(TileMap layer, int frame, int x, int y) {
        drawSpriteScaled(layer, frame, x, y, 0, true);
    }

    final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Stores the camera-relative screen position on the sprite. The node's own world position
     * follows only when the sprite is this node's target.
     */
    protected final void placeOn(Sprite sprite, int x, int y) {
        if (sprite == null) return;
        int screenX;
        int screenY;
        if (Game.useHalfScale) {
            screenX = (x >> 1) - Game.cameraX;
            screenY = (y >> 1) - Game.cameraY;
        } else {
            screenX = x - Game.cameraX;
            screenY = y - Game.cameraY;
        }
        sprite.screenX = screenX;
        sprite.screenY = screenY;
        if (sprite == target) {
            this.x = x;
            this.y = y;
        }
    }

    public void paint() {
		if (target == null) {
            Game.renderLayer(layer, frame, x, y);
        } else {
            Game.renderLayer(target.tileMap, target.currentFrame(), x, y);
        }
    }

    /**
     * When Game.stateChanges is set, leaving state 1 or 2 always repaints first, while leaving 3
     * or 4 repaints only when entering 1 or 2.
     */
    public final void setState(int newState) {
        if (Game.stateChanges && newState != state) {
            switch (state) {
            case 1:
            case 2:
                paint();
                break;
            case 3:
            case 4:
                if (newState == 1 || newState == 2) {
                    paint();
                }
                break;
            }
        }
        state = newState;
    }

    void updateSortKey() {
        // Orders nodes by row, then by x, as long as x stays below 1024; y=3, x=5 gives
        // 3072+5=3077.
        sortKey = (y << 10) + x;
    }

    void onShow() {
    }

    void onHide() {
    }

    public void drawSelf() {
        drawSpriteCentered(layer, frame, x, y);
    }

    void computeBounds() {
        // The result is cached, so boundsComputed must be cleared before the position or frame
        // change can take effect.
        if (boundsComputed) return;
        boundsComputed = true;
        if (target == null && layer != null) {
            layer.fillBounds(bounds, frame, 0, 0, layer.scaleMode, false);
        } else if (target != null) {
            TileMap map = target.tileMap;
            int anim = target.animIndex == -1 ? 0 : target.animIndex;
            int frame = target.frameIndex;
            int[] rect = bounds;
            // The low four bits of the tile entry give the flags for this frame.
            int flags = map.tiles[map.frameStart[anim] + frame] & 0xF;
            map.fillBounds(rect, map.getTileId(anim, frame),
                    map.getOffsetX(anim, frame),
                    map.getOffsetY(anim, frame), flags, false);
        }
        if (Game.useHalfScale) {
            if (mirrored) {
                bounds[0] += (x / 2) - Game.cameraX;
                bounds[1] += (y / 2) - Game.cameraY;
                bounds[2] += (x / 2) - Game.cameraX;
                bounds[3] += (y / 2) - Game.cameraY;
            } else {
                // For a non-mirrored node the offset and position are halved together;
                // bounds[0]=-10, x=100, cameraX=5 gives 90/2-5=40.
                bounds[0] = ((bounds[0] + x) / 2) - Game.cameraX;
                bounds[1] = ((bounds[1] + y) / 2) - Game.cameraY;
                bounds[2] = ((bounds[2] + x) / 2) - Game.cameraX;
                bounds[3] = ((bounds[3] + y) / 2) - Game.cameraY;
            }
        } else {
            bounds[0] += x - Game.cameraX;
            bounds[1] += y - Game.cameraY;
            bounds[2] += x - Game.cameraX;
            bounds[3] += y - Game.cameraY;
        }
    }

    boolean isOnScreen() {
        computeBounds();
        if (bounds == null) {
            screenZone = 0;
        } else if (bounds[0] <= 290 && bounds[2] >= -50 && bounds[1] <= 370 && bounds[3] >= -50) {
            screenZone = 1;
        } else {
            screenZone = 2;
        }
        return screenZone == 1;
    }
}
