/*
 * Gives a game entity a sprite actor and draws it with fade effects. Positions and bounds are
 * fixed point with 8 fractional bits, so they are shifted by 8 to get pixels. refresh() builds the
 * actor, sets flag bits by kind and runs setPosition(), which updates the tile shade and may move
 * the player's pursuer. draw() places the actor, draws it, then redraws overlapping entities from
 * GameEngine.sprites clipped to the overlap. A static table of up to ten fade entries, keyed by
 * entity id, is stepped by updateEffects() and read by drawTarget() through effectAlpha().
 */
package com.solsatra.android.GloftEA91.MCGwildwestguns;

import java.util.Vector;

import javax.microedition.controls.Graphics;

public class FadingSprite extends GameEntity
{
    private static final int EFFECT_COUNT = 10;
    /**
     * Parallel arrays indexed 0 to effectCount - 1: entity id, fade mode and current alpha (0 to
     * 255) for each active fade.
     */
    static short[] effectIds = new short[EFFECT_COUNT];
    static short[] effectModes = new short[EFFECT_COUNT];
    static short[] effectAlphas = new short[EFFECT_COUNT];
    static int effectCount;
    /**
     * Stays null until refresh() builds it, or if building it threw; most drawing and bounds
     * methods then do nothing.
     */
    SpriteActor actor = null;
    /**
     * Set in setPosition() from tile flags: 0 to 3 from the top two bits of the low byte, or 255
     * cast to byte (-1).
     */
    byte shade = 0;

    @Override
    public void updateAction() {}

    /**
     * Hook called before bounds are read and before the actor is drawn; empty here.
     */
    void updateAnimation(final Sprite s) {}

    @Override
    public final void draw(final Graphics graphics)
    {
        if (actor != null) {
            // Shifting by 8 turns fixed point into pixels, e.g. posX 2560 places the actor at x
            // 10.
            actor.setPosition(posX >> 8, posY >> 8);
        }
        drawMain(graphics);
        drawOverlaps(graphics);
    }

    @Override
    public void refresh()
    {
        int iKind;

        // The result of getCategory() picks the row of GameEngine.actorTypes and getSubType() the
        // column, e.g. a Unit with params[2] == 1 gets actorTypes[0][12].
        if (canSpawn())
        {
            int iSubtype = getCategory();
            int iCategory = getSubType();
            // Category 2 is what getCategory() returns for a Unit whose params[2] is not 1, so
            // such units take the leader branch below.
            if (iSubtype != 2)
            {
                try
                {
                    actor = new SpriteActor(GameEngine.actorTypes[iSubtype][iCategory], 0, 0);
                    playAnimFrame(params[3], -1, false);
                    onInit();
                }
                catch (Exception e){
                    // Any exception while building the actor or setting its animation leaves the
                    // entity with no actor, and onInit() is not called.
                    actor = null;
                }
            }
            else if (this instanceof Unit)
            {
                short kindFrame;
                final Unit unit = (Unit)this;
                // Kinds 2 and 34 read the class index from params[6]; every other kind reads it
                // from params[4].
                switch (unit.kind)
                {
                    case 2:
                    case 34:
                        kindFrame = unit.params[6];
                        break;
                    default:
                        kindFrame = unit.params[4];
                        break;
                }
                unit.setClassIndex(kindFrame);
                actor = new SpriteActor(GameEngine.leaderActorType, 0, 0);
                playAnimFrame(params[3], -1, false);
            }
        }
        // Maps the kind to flag bits that are added with setFlagBits(). Kinds 1 and 8 depend on a
        // flag that is already set, and unlisted kinds add nothing.
        switch (kind)
        {
            case 1:
                iKind = (hasFlag(16)) ? 0 : 67108864;
                break;
            case 2:
                iKind = -1073639408;
                break;
            case 3:
            case 5:
                iKind = -1073643504;
                break;
            case 7:
                iKind = 1073807360;
                break;
            case 8:
                iKind = (hasFlag(16384)) ? 0 : 256;
                break;
            case 9:
            case 18:
            case 20:
            case 34:
                iKind = -1073639408;
                break;
            case 10:
                iKind = 32896;
                break;
            case 11:
                iKind = -1073639408;
                break;
            case 12:
            case 26:
            case 101:
            case 102:
            case 1001:
                iKind = 32896;
                break;
            case 13:
            case 30:
                iKind = 16;
                break;
            case 19:
                iKind = 65536;
                break;
            case 21:
                iKind = -2147483632;
                break;
            case 22:
                iKind = 65808;
                break;
            case 23:
            case 24:
                iKind = -1073709040;
                break;
            case 27:
            case 32:
                iKind = 1073741824;
                break;
            case 28:
                iKind = 67112976;
                break;
            case 31:
                iKind = 67108880;
                break;
            case 33:
            case 35:
                iKind = 0;
                break;
            default:
                iKind = 0;
                break;
        }
        setFlagBits(iKind);
        refreshBounds();
        // Runs the setPosition() override at the current position, so shade and the pursuer are
        // updated at once.
        applyPosition();
        if (hasFlag(67108864) && !hasFlag(8))
        {
            setAnimFrame(true);
        }
        // If flags 128 and 256 are both set, 128 wins and spawnParam becomes +25600.
        if (hasFlag(128))
        {
            spawnParam = 25600;
        }
        else if (hasFlag(256))
        {
            spawnParam = -25600;
        }
        if (hasFlag(48))
        {
            getBounds();
        }
    }

    @Override
    final void setAnimFrame(final boolean layer)
    {
        if (actor != null)
        {
            final Sprite sprite = actor.sprite;
            // The shadow is applied only when the current animation has frames.
            if (sprite.getAnimFrameCount(actor.getAnimId()) > 0)
            {
                int layerId = 0;
                final int frame = actor.animId;
                final int offX = sprite.getAFrameOffsetX(frame, 0);
                final int offY = sprite.getAFrameOffsetY(frame, 0);
                sprite.getAFrameFirstRect(frame, actor.frame, 0, GameEntity.sharedRectA, actor.animMode);
                // Addition binds tighter than the shift, so the offset is added in pixels before
                // scaling. For example, with posX 2560, rect x 3 and offX 2, the left edge becomes
                // 2560 + (5 << 8) = 3840, and a width of 4 makes the right edge 3840 + 1024 =
                // 4864.
                GameEntity.sharedRectA[0] = posX + (GameEntity.sharedRectA[0] + offX << 8);
                GameEntity.sharedRectA[1] = posY + (GameEntity.sharedRectA[1] + offY << 8);
                GameEntity.sharedRectA[2] = GameEntity.sharedRectA[0] + (GameEntity.sharedRectA[2] << 8);
                GameEntity.sharedRectA[3] = GameEntity.sharedRectA[1] + (GameEntity.sharedRectA[3] << 8);
                if (layer)
                {
                    layerId = layerFor();
                }
                // Passes layer 0 unless the caller asked for a layer, in which case layerFor()
                // gives 20 or 21.
                GameEngine.applyShadow(GameEntity.sharedRectA, layerId, 1);
            }
        }
    }

    @Override
    int[] getBounds()
    {
        if (bounds == null)
        {
            // Allocated once on first use and reused after that.
            bounds = new int[4];
        }
        switch (kind)
        {
            case 8:
                if (hasFlag(16384))
                {
                    // A kind 8 entity with flag 16384 collapses its bounds to a point at its
                    // position.
                    bounds[0] = bounds[2] = posX;
                    bounds[1] = bounds[3] = posY;
                    break;
                }
                bounds = resolveBounds(bounds);
                break;
            default:
                // Other kinds with no actor keep whatever bounds they already hold.
                if (actor != null)
                {
                    bounds = resolveBounds(bounds);
                }
                break;
        }
        return bounds;
    }

    final int[] getSharedBounds()
    {
        // Fills the shared scratch rectangle, so the result is overwritten by the next call that
        // uses sharedRectA.
        return resolveBounds(GameEntity.sharedRectA);
    }

    final int[] resolveBounds(int[] r)
    {
        if (actor == null)
        {
            // With no actor, returns sharedRectB as it stands and ignores r.
            r = GameEntity.sharedRectB;
        }
        else
        {
            if (r == null)
            {
                r = GameEntity.sharedRectA;
            }
            // Animation -1 means nothing is playing, so r is returned unchanged.
            if (actor.animId != -1)
            {
                updateAnimation(actor.sprite);
                drawActorAt(r);
                // Bounds come from the current animation frame, then offsetBounds() adjusts them.
                offsetBounds(r);
            }
        }
        return r;
    }

    void refreshBounds()
    {
        switch (kind)
        {
            case 29:
            case 36:
                getBounds();
                break;
            default:
                break;
        }
    }

    final void applyPosition()
    {
        setPosition(posX, posY);
    }

    @Override
    final void setPosition(final int posX, final int posY)
    {
        super.setPosition(posX, posY);
        // Only Unit2 entities refresh their health bar and can drag the player's pursuer along. A
        // dead unit always copies its spawnParam; a live one does so only if the pursuer is not
        // blocked at its current spot.
        if (this instanceof Unit2)
        {
            final Unit2 unit = (Unit2)this;
            unit.updateHealthBarPos();
            if (unit.isDead())
            {
                if (GameEngine.player != null && GameEngine.player.pursuer != null && (unit instanceof GameScreen || (GameEngine.player.leaderUnit != null && GameEngine.player.leaderUnit.ownerId == ownerId)))
                {
                    GameEngine.player.pursuer.spawnParam = unit.spawnParam;
                    GameEngine.player.keepDistance();
                }
                // A dead Unit2 returns here and skips the shade update.
                return;
            }
            if (GameEngine.player != null && GameEngine.player.pursuer != null && (unit instanceof GameScreen || (GameEngine.player.leaderUnit != null && GameEngine.player.leaderUnit.ownerId == ownerId)) && !GameEngine.player.pursuer.isBlockedAt(GameEngine.player.pursuer.posX, GameEngine.player.pursuer.posY))
            {
                GameEngine.player.pursuer.spawnParam = unit.spawnParam;
                GameEngine.player.keepDistance();
            }
        }
        switch (kind)
        {
            case 5:
                // This cast assumes every kind 5 entity is a Unit2.
                if (((Unit2)this).state == 1006)
                {
                    return;
                }
                break;
            case 27:
            case 30:
            case 32:
            case 33:
            case 35:
            case 37:
                // These kinds never sample tile flags.
                return;
            default:
                break;
        }
        if (!this.isHidden())
        {
            // Reads the fields after super.setPosition(). Tiles are 20 pixels square, so posX
            // 12800 (50 pixels) falls in tile column 2.
            final int iTileFlags = GameEngine.getTileFlags((this.posX >> 8) / 20, (this.posY >> 8) / 20);
            // A flag value of 0xC0 gives shade 3, and 0x3F gives 0.
            this.shade = (byte)((iTileFlags == 255) ? iTileFlags : ((iTileFlags & 0xFF) >> 6));
            handleEvent(this, 33, 0, 0, iTileFlags);
        }
    }

    @Override
    public void saveState(final DataStream ds)
    {
        super.saveState(ds);
        // Writes the animation id as 2 bytes; loadState() reads this value back right after the
        // superclass data, so the order must match.
        ds.writeInt((short)((actor == null) ? -1 : actor.animId), 2);
    }

    @Override
    public void loadState(final DataStream ds)
    {
        super.loadState(ds);
        // saveState writes -1 when there is no actor, and playAnimFrame passes -1 on unchanged.
        // With no actor, playAnimFrame does nothing.
        playAnim((short)ds.readInt(2), -1);
    }

    static void placeActor(final SpriteActor actor, final int x, final int y)
    {
        if (actor != null)
        {
            actor.setPosition(x, y);
            actor.render();
            // Does nothing when the actor is null.
            actor.setPlayMode(1);
        }
    }

    private void drawActorAt(final int[] r)
    {
        drawActorBounds(actor, r);
    }

    static void drawActorBounds(final SpriteActor actor, final int[] r)
    {
        actor.sprite.getAFrameBounds(r, actor.animId, actor.frame, 0, 0, actor.animMode);
    }

    private int layerFor()
    {
        int iRow = 21;
        final int iSubType = getSubType();
        final int iCategory = getCategory();
        switch (kind)
        {
            case 13:
            case 28:
                break;
            default:
                // Layer 21 is kept for kinds 13 and 28, and for any entity with category 0 and
                // subtype 18; all others get 20.
                if (iCategory != 0 || iSubType != 18)
                {
                    iRow = 20;
                }
                break;
        }
        return iRow;
    }

    final boolean isOnScreen()
    {
        // Tests the cached bounds field, which is not recomputed here.
        return GameEngine.isRectVisible(bounds);
    }

    private void drawOverlaps(final Graphics g)
    {
        // Fills sharedRectA with this entity's frame bounds, and the loop below tests other
        // entities against it.
        resolveBounds(GameEntity.sharedRectA);
        final Vector sprites = GameEngine.sprites;
        for (int i = 0; i < sprites.size(); ++i)
        {
            // Every element of GameEngine.sprites is cast to FadingSprite. Their cached bounds are
            // used, so those must be current.
            final FadingSprite sprite = (FadingSprite)sprites.elementAt(i);
            if (!sprite.hasFlag(256) && GameEngine.canOverlap(this, sprite) && GameEngine.rectsIntersect(GameEntity.sharedRectA, sprite.bounds))
            {
                // Each overlapping entity is drawn again, clipped to the shared area, so it
                // appears on top of this one.
                clipToOverlap(g, GameEntity.sharedRectA, sprite.bounds);
                sprite.drawMain(g);
                GameEngine.restoreClip(g);
            }
        }
        // Leaves the clip set to this entity's own bounds when the method returns.
        GameEngine.clipTo(g, GameEntity.sharedRectA);
    }

    private static void clipToOverlap(final Graphics g, final int[] a, final int[] b)
    {
        final int left = Math.max(a[0], b[0]);
        final int top = Math.max(a[1], b[1]);
        // Right and bottom are the smaller edges of the two rectangles. For a = [0,0,2560,2560]
        // and b = [1280,1280,5120,5120], the clip is (5,5,5,5) in pixels. The result can be
        // negative when the rectangles do not meet, so callers check for overlap first.
        final int width = Math.min(a[2], b[2]) - left;
        final int height = Math.min(a[3], b[3]) - top;
        g.setClip(left >> 8, top >> 8, width >> 8, height >> 8);
    }

    void drawMain(final Graphics g)
    {
        switch (kind)
        {
            case 29:
            case 36:
                // Kinds 29 and 36 draw nothing.
                break;
            default:
                drawTarget(g);
                break;
        }
    }

    final void drawTarget(final Graphics g)
    {
        if (actor != null)
        {
            if (GameEngine.screenState == 17)
            {
                // On screen state 17, Units and kinds 5, 8, 11, 23 and 24 are not drawn.
                if (!(this instanceof Unit) && kind != 24 && kind != 23 && kind != 11 && kind != 5 && kind != 8)
                {
                    updateAnimation(actor.sprite);
                    if (hasFlag(134217728))
                    {
                        // The fade table is searched by ownerId, so the id passed to addEffect()
                        // must equal this value. With no entry, the alpha is 255.
                        GameEngine.drawActor(g, actor, effectAlpha(ownerId));
                    }
                    else
                    {
                        actor.render();
                    }
                }
            }
            else
            {
                updateAnimation(actor.sprite);
                if (hasFlag(134217728))
                {
                    GameEngine.drawActor(g, actor, effectAlpha(ownerId));
                }
                else
                {
                    actor.render();
                }
            }
        }
    }

    final void toWorldBounds(final int[] out)
    {
        final SpriteActor actor = this.actor;
        // Needs a non-null actor. The conversion to fixed-point world edges matches the one in
        // setAnimFrame().
        actor.sprite.getAFrameRect(actor.animId, actor.frame, 0, out, actor.animMode, true);
        out[0] = posX + (out[0] << 8);
        out[1] = posY + (out[1] << 8);
        out[2] = out[0] + (out[2] << 8);
        out[3] = out[1] + (out[3] << 8);
    }

    final void playAnim(final int anim, final int loops)
    {
        playAnimFrame(anim, loops, false);
    }

    final void playAnim(final int anim)
    {
        playAnimFrame(anim, -1, false);
    }

    final void playAnimFrame(final int anim, final int loops, final boolean restart)
    {
        if (actor != null)
        {
            int validAnim = anim;
            // An id outside -1 to count - 1 becomes -1; with 5 animations, anim 7 stops playback.
            if (anim < -1 || anim >= actor.sprite.getAnimCount())
            {
                validAnim = -1;
            }
            // The low two bits of the entity flags set the actor's drawing mode.
            actor.animMode = (this.flags & 0x3);
            actor.setAnimation(validAnim, loops, restart);
        }
    }

    final int getCurrentFrame()
    {
        // Needs a non-null actor.
        return frameOf(actor.animId);
    }

    final int frameOf(final int anim)
    {
        return GameEngine.getFrameOf(actor.sprite, anim);
    }

    final int getSubType()
    {
        short subType = this.params[2];
        if (this instanceof Unit)
        {
            // For a Unit, params[2] == 1 maps to subtype 12 and any other value to 0; other
            // entities use params[2] directly.
            if (subType == 1)
            {
                subType = 12;
            }
            else
            {
                subType = 0;
            }
        }
        return subType;
    }

    final int getCategory()
    {
        // A Unit gets category 0 when params[2] is 1, otherwise 2; other entities use params[1].
        short category = 2;
        if (this instanceof Unit)
        {
            if (this.params[2] == 1)
            {
                category = 0;
            }
        }
        else
        {
            category = this.params[1];
        }
        return category;
    }

    boolean isHidden()
    {
        boolean hidden;
        switch (kind)
        {
            case 8:
                // Only kind 8 with flag 16384 set is hidden; without the flag it falls through to
                // false.
                if (hasFlag(16384))
                {
                    hidden = true;
                    break;
                }
            default:
                hidden = false;
                break;
        }
        return hidden;
    }

    final boolean hasSpecialFlag()
    {
        return this.params[4] == 1;
    }

    boolean canSpawn()
    {
        // Subclasses return false to make refresh() skip building the actor.
        return true;
    }

    final void flushAnim()
    {
        if (actor != null && hasFlag(1024))
        {
            actor.setPlayMode(1);
        }
    }

    void onInit() {}

    static void addEffect(final int id, final int mode)
    {
        // With ten entries already active, or with an id that does not resolve to a FadingSprite,
        // the call does nothing. Ids are not checked for duplicates, and lookups find the first
        // match.
        if (FadingSprite.effectCount <= EFFECT_COUNT - 1)
        {
            final GameEntity entityByName = GameEngine.findEntity(id);
            if (entityByName instanceof FadingSprite)
            {
                entityByName.setFlagBits(134217728);
                entityByName.clearFlagBits(8);
                FadingSprite.effectIds[FadingSprite.effectCount] = (short)id;
                FadingSprite.effectModes[FadingSprite.effectCount] = (short)mode;
                // A fade-in starts at alpha 0; every other mode starts at 255.
                FadingSprite.effectAlphas[FadingSprite.effectCount] = (short)((mode == 1) ? 0 : 255);
                ++FadingSprite.effectCount;
            }
        }
    }

    private static int indexOfEffect(final int id)
    {
        int i = 0;
        while (i < FadingSprite.effectCount)
        {
            if (FadingSprite.effectIds[i] == id)
            {
                return i;
            }
            ++i;
        }
        return -1;
    }

    private static int effectAlpha(final int id)
    {
        int alpha = 255;
        final int indexOfEffect = indexOfEffect(id);
        if (indexOfEffect != -1)
        {
            alpha = FadingSprite.effectAlphas[indexOfEffect];
        }
        return alpha;
    }

    static void removeEffect(final int id)
    {
        removeEffectAt(indexOfEffect(id));
    }

    private static void removeEffectAt(final int index)
    {
        // An index of -1 from a failed lookup does nothing.
        if (FadingSprite.effectCount > 0 && index >= 0)
        {
            // Only mode 2 removes the fade flag and unlocks the entity. A finished fade-in keeps
            // the flag and draws at the default alpha of 255.
            if (FadingSprite.effectModes[index] == 2)
            {
                final GameEntity entityByName = GameEngine.findEntity(FadingSprite.effectIds[index]);
                if (entityByName instanceof FadingSprite)
                {
                    entityByName.clearFlagBits(134217728);
                    entityByName.setLocked(false);
                }
            }
            // Move the last entry into the freed slot
            final int last = FadingSprite.effectCount - 1;
            FadingSprite.effectIds[index] = FadingSprite.effectIds[last];
            FadingSprite.effectModes[index] = FadingSprite.effectModes[last];
            FadingSprite.effectAlphas[index] = FadingSprite.effectAlphas[last];
            --FadingSprite.effectCount;
        }
    }

    static boolean canFade()
    {
        // True only while playing, with no pending action and on screen state 1.
        return GameEngine.isPlaying() && GameEngine.pendingAction == -1 && GameEngine.screenState == 1;
    }

    // Mode 1 fades in, mode 2 fades out and ends, mode 3 fades out then switches to fading in
    static void updateEffects()
    {
        for (int i = 0; i < FadingSprite.effectCount; ++i)
        {
            switch (FadingSprite.effectModes[i])
            {
                case 1:
                    // Steps of 5: a fade-in from 0 reaches 255 after 51 calls and is removed on
                    // the 52nd, when it reaches 260.
                    FadingSprite.effectAlphas[i] += 5;
                    if (FadingSprite.effectAlphas[i] > 255)
                    {
                        FadingSprite.effectAlphas[i] = 255;
                        // The removal moves the last entry into slot i, and the loop then moves
                        // on, so the moved entry is not stepped until the next call.
                        removeEffectAt(i);
                    }
                    break;
                case 2:
                    FadingSprite.effectAlphas[i] -= 5;
                    if (FadingSprite.effectAlphas[i] < 0)
                    {
                        FadingSprite.effectAlphas[i] = 0;
                        removeEffectAt(i);
                    }
                    break;
                case 3:
                    FadingSprite.effectAlphas[i] -= 5;
                    if (FadingSprite.effectAlphas[i] < 0)
                    {
                        FadingSprite.effectAlphas[i] = 0;
                        // When mode 3 reaches 0 it switches to mode 1 and counts back up without
                        // being removed.
                        FadingSprite.effectModes[i] = 1;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
