package com.solsatra.android.GloftEA91.MCGwildwestguns;

import java.util.Vector;

/** A group of entities (GameEngine.currentGroup) that a type-3 target search looks through. */
class EntityGroup {
    Vector members = new Vector();
}
