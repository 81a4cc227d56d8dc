/*
 * Simulates and positions the bodies of a ball-and-pocket table game in integer fixed-point
 * arithmetic, mostly with 14 fraction bits rounded by adding 8192 before the shift. Each
 * constructed body is pushed onto a static list chosen by its kind, so balls, pockets, obstacles
 * and markers are found by walking those heads. advanceUnits and advanceBy sweep the moving balls
 * with findCollision, move every body of the list to the earliest contact, and apply a response
 * chosen by the second body's kind. advanceUnits keeps a sorted queue of up to seven contacts in
 * static arrays between passes. update turns positions into screen coordinates and runs the
 * pocket-drop, cursor and cue animations, while syncBackups copies each ball onto the shadow body
 * that isPathClear and steer read through headPlayer.
 */
package com.solsatra.android.GloftEA91.MCGmidnightpool;

/**
 * One class serves every kind of body, and which arrays exist depends on the kind given to the
 * public constructor, so code reading velocity, displacement, force, bounds or goal may only do so
 * for kinds that allocated them.
 */
final class SpecialTile {
	/**
	 * Kind codes are single bits; the constructor and the contact dispatch in advanceUnits and
	 * advanceBy switch on them, and kinds 128, 256, 512 and 2048 appear as bare numbers.
	 */
	public static final int TP_PLAYER = 1;
	public static final int TP_PILL = 2;
	public static final int TP_TEXT_EFFECT = 8;
	public static final int TP_POPUP = 16;
	public static final int TP_TERRAIN_LINE = 32;
	public static final int TP_OKE = 64;

	/**
	 * Bodies of this kind are swept by checkRadius and answered by adjustPosition.
	 */
	public static final int TP_NAVIGABLE = 1024;
	/**
	 * A ball touching one of these sets attached on it and starts its timer at 1000; update counts
	 * that timer down for groupId 28.
	 */
	public static final int TP_EFFECT = 8192;

	int kind;
	/**
	 * The constructor copies scale into this while scale is still 0, so it starts at 0.
	 * findCollision uses it as a bit index in allowedMask, and Java uses only the low five bits of
	 * a shift count, so ids 32 apart share a bit; its walks over headType2, headType1024 and
	 * headType8192 stop at the first entry whose id is not 25, 27 or 28.
	 */
	int groupId;
	/**
	 * Orientation of the drawn ball; steer and the pocket-drop loop multiply a rotation into it
	 * for every nonzero move, so it accumulates over the whole roll.
	 */
	Matrix shape;
	int scale;
	int state;
	/**
	 * update moves it from 1 to 2 while the cue ball is cooling down.
	 */
	int stage;
	/**
	 * Pixel position produced by update; both axes use the same 7373/16384 scale, and y is negated
	 * and shifted by 5.
	 */
	int screenX;
	int screenY;
	/**
	 * For balls a direction of fixed-point length one, with the magnitude held in speed; the
	 * responses scale it by speed, edit the full vector, then split the length back into speed.
	 */
	int[] velocity;
	/**
	 * Move planned for the current sub-step by steer; integrate adds it to the position and
	 * findCollision sweeps along it, so it must be re-planned whenever dt changes.
	 */
	int[] displacement;
	/**
	 * Spin vector; integrate wears it down with spinFriction and adds it to velocity, so it can
	 * turn or restart a ball, and findCollision treats a ball with nonzero force as moving.
	 */
	int[] force;
	/**
	 * For typeSlots segments the two endpoints read by the segment sweep in findCollision; for the
	 * cursor body boundsA is the point update sends it to.
	 */
	int[] boundsA;
	int[] boundsB;
	boolean hidden;
	/**
	 * Second body built by the copy constructor for each ball and pushed onto headPlayer;
	 * syncBackups overwrites it from the ball. A shadow gets no shadow of its own, which steer
	 * relies on to tell shadows apart.
	 */
	SpecialTile shadow;
	/**
	 * Link to the next body of the same per-kind list; the constructor pushes at the front, so
	 * each list runs from newest to oldest.
	 */
	SpecialTile next;
	/**
	 * The first ball created gets 0 and each later ball one more than the list head at that
	 * moment.
	 */
	private int depth;
	/**
	 * Heads of the per-kind lists, null while empty; headPlayer holds the shadows of the balls.
	 */
	static SpecialTile headType1;
	static SpecialTile headType2;
	static SpecialTile headType8;
	static SpecialTile headType16;
	/**
	 * Built during class loading; steer passes these two to Game.onCollision as markers when a
	 * ball ending its cooldown is outside the bounds or inside them. Only 128 is linked through
	 * the constructor; 256 takes the default branch.
	 */
	static SpecialTile headType128 = new SpecialTile(128);
	static SpecialTile headType256 = new SpecialTile(256);
	static SpecialTile headPlayer;
	static SpecialTile headType1024;
	static SpecialTile headType8192;
	/**
	 * 24 segments for findCollision, each needing boundsA, boundsB and a goal normal; segments 0
	 * to 17 share slotMask bits 0 to 5 in threes, and 18 to 23 use bits 6 to 11 one each.
	 */
	static SpecialTile[] typeSlots = new SpecialTile[24];
	static SpecialTile[] emptyList = new SpecialTile[0];
	static SpecialTile[] targets = new SpecialTile[0];
	/**
	 * 12 points swept by findCollision under slotMask bits 12 to 23; entries 0 to 5 also give the
	 * x and y thresholds that build that mask.
	 */
	static SpecialTile[] slotUnits = new SpecialTile[12];
	/**
	 * Number of valid entries at the front of candidateTimes and candidatePairs, never above 7.
	 */
	static int candidateCount;
	/**
	 * -1 lets findCollision sweep every body; after a contact advanceUnits narrows it to one bit
	 * per groupId involved, so only those bodies are swept again.
	 */
	static int allowedMask;
	/**
	 * Kept sorted ascending by recordCandidate; slots past candidateCount may hold old times or
	 * MAX_VALUE.
	 */
	static int[] candidateTimes = new int[7];
	static SpecialTile[][] candidatePairs = new SpecialTile[7][2];
	boolean retired;
	/**
	 * Pair of the earliest contact from the last findCollision; advanceBy dispatches on them and
	 * advanceUnits reloads them from the queue head.
	 */
	static SpecialTile bestA;
	static SpecialTile bestB;
	/**
	 * Value of heading at which the pocket-drop bounce settles.
	 */
	private static int tightRadius = SpriteSheet.ballDiameter;
	/**
	 * Multipliers in the 14-bit products they are used in: gainA is 0.25, dampA 0.5 and ratioA
	 * about one third; maxAccel is 150.0, stopEpsilon 15.0 and boundary 16.0 less the ball radius.
	 */
	private static int gainA = 4096;
	private static int dampA = 8192;
	private static int ratioA = 5461;
	private static int maxAccel = 2457600;
	private static int stopEpsilon = 245760;
	private static int boundary = 262144 - SpriteSheet.ballRadius;
	/**
	 * Rebuilt per moving ball in findCollision: bits 0 to 11 keep typeSlots groups eligible, bits
	 * 12 to 23 the slotUnits entries.
	 */
	static int slotMask;
	/**
	 * findCollision ORs in one bit per body still in motion, the first body of the list at bit 1,
	 * the second at bit 2 and so on.
	 */
	static int movingMask;
	Owner ownerRef;
	/**
	 * Pocket picked by chooseTarget; steer attaches the ball to it as soon as it is reached or the
	 * cooldown runs out.
	 */
	private SpecialTile pendingTarget;
	public int spawnX;
	public int spawnY;
	public int spawnHeading;
	/**
	 * Set by attachTo; while true the pocket-drop loop solves for crossings of the inner circle
	 * and moves heading, and it is cleared when the bounce dies out.
	 */
	public boolean chasing;
	/**
	 * Velocity relative to the pocket during the drop, started by attachTo from speed times
	 * velocity.
	 */
	private int speedX;
	private int speedY;
	/**
	 * Rate of change of heading in the drop loop; maxAccel is added to it each frame while
	 * chasing.
	 */
	private int chargeLevel;
	/**
	 * Starts at minus the ball radius; the drop loop adds chargeLevel times each sub-step and ends
	 * the bounce at tightRadius.
	 */
	int heading;
	/**
	 * Countdown for bodies hit as TP_EFFECT; update lowers it by the frame time and stops at 0.
	 */
	int timer = 0;
	boolean active = true;
	int lastSlot = -1;
	boolean marked;
	int threshold;
	/**
	 * World position in fixed point; screen y is its negation, so posY grows upwards.
	 */
	int posX;
	int posY;
	/**
	 * For segments the unit normal that findCollision projects onto and dampen reflects on;
	 * text-effect bodies allocate it.
	 */
	int[] goal;
	SpecialTile lastTarget;
	/**
	 * Set when the drop animation is done or the ball went out of bounds; an attached ball without
	 * it still counts as moving in findCollision.
	 */
	boolean finished;
	/**
	 * Set when a ball is in a pocket or an effect body was hit; sweeps skip attached partners and
	 * checkRadius ignores attached obstacles.
	 */
	boolean attached;
	/**
	 * Set after each integration so the next findCollision re-plans displacement through steer
	 * before testing.
	 */
	boolean dirty;
	/**
	 * While above 0 a ball moves at a third of its speed and is left out of contacts but counted
	 * as moving, and update shows state 27 or 28 for the cue ball; for kind 512 it times the pause
	 * in state 9.
	 */
	int cooldown;
	/**
	 * One third of the cooldown set by chooseTarget.
	 */
	int burst;
	int tension;
	/**
	 * Sideways amount dampen adds along the perpendicular of the reflected velocity on the next
	 * segment bounce; it is then cleared.
	 */
	int pulse;
	/**
	 * Pocket the ball was attached to; the drop loop measures offsets from it.
	 */
	SpecialTile attachedTo;
	private boolean wasSnapped;
	/**
	 * In resolveCollision the other ball's outgoing velocity is multiplied by boostFactor.
	 */
	boolean boosted;
	/**
	 * Magnitude paired with velocity; integrate lowers it by rollingFriction and zeroes it, with
	 * displacement, once it falls below fixedOne.
	 */
	int speed;
	/**
	 * One-shot: the next ball contact makes the other ball call chooseTarget and clears this.
	 */
	boolean pendingDetach;

	/**
	 * Picks which branch adjustPosition takes in the special level.
	 */
	static boolean firstRun = false;

	/**
	 * Allocates only the arrays the kind uses and pushes the body onto that kind's list; kinds 512
	 * and 2048 get arrays but join no list, and unknown kinds get nothing.
	 */
	public SpecialTile(int type) {
		this.kind = type;
		switch (kind) {
		case TP_PLAYER:
			shape = Matrix.identity();
			velocity = VectorMath.newVector(0, 0);
			displacement = new int[2];
			force = new int[2];
			boundsA = new int[2];
			boundsB = new int[2];
			// depth is counted along the ball list, so the old head must be read before this body
			// replaces it.
			if (headType1 != null)
				depth = headType1.depth + 1;
			else
				depth = 0;
			this.next = headType1;
			headType1 = this;
			// The shadow is made after the ball's arrays exist so the copy constructor has them to
			// copy, and it is pushed onto headPlayer, not headType1.
			this.shadow = new SpecialTile(this);
			this.shadow.next = headPlayer;
			headPlayer = this.shadow;
			threshold = SpriteSheet.defaultThreshold;
			// A ball starts with heading at minus its radius, the value the drop loop expects on
			// entry.
			heading = -SpriteSheet.ballRadius;
			break;
		case TP_PILL:
			boundsA = new int[2];
			next = headType2;
			headType2 = this;
			break;
		case TP_TEXT_EFFECT:
			boundsA = new int[2];
			boundsB = new int[2];
			goal = new int[2];
			velocity = VectorMath.newVector(0, 0);
			next = headType8;
			headType8 = this;
			break;
		case TP_POPUP:
			next = headType16;
			headType16 = this;
			break;
		case 128:
			next = headType128;
			headType128 = this;
			break;
		case 512:
			boundsA = new int[2];
			boundsB = new int[2];
			break;
		case TP_NAVIGABLE:
			posX = 0;
			posY = 0;
			next = headType1024;
			headType1024 = this;
			break;
		case 2048:
			boundsA = new int[2];
			break;
		case TP_EFFECT:
			posX = 0;
			posY = 0;
			next = headType8192;
			headType8192 = this;
			break;
		default:
			break;
		}
		// scale has not been assigned yet, so groupId is 0 here for every kind.
		this.groupId = scale;
	}

	/**
	 * Builds a shadow: copies the physics and drop fields one by one, passes non-null arrays
	 * through VectorMath.copy and the shape through the Matrix constructor, and joins no list;
	 * groupId, heading, chasing, shadow and next are not taken over.
	 */
	private SpecialTile(SpecialTile other) {
		state = other.state;
		stage = other.stage;
		screenX = other.screenX;
		screenY = other.screenY;
		lastTarget = other.lastTarget;
		finished = other.finished;
		if (other.shape != null)
			shape = new Matrix(other.shape);

		depth = other.depth;
		kind = other.kind;
		posX = other.posX;
		posY = other.posY;
		attached = other.attached;
		cooldown = other.cooldown;
		burst = other.burst;
		pulse = other.pulse;
		attachedTo = other.attachedTo;
		wasSnapped = other.wasSnapped;
		tension = other.tension;
		boosted = other.boosted;
		pendingDetach = other.pendingDetach;
		speed = other.speed;
		if (other.velocity != null)
			velocity = VectorMath.copy(other.velocity);
		if (other.displacement != null)
			displacement = VectorMath.copy(other.displacement);
		if (other.force != null)
			force = VectorMath.copy(other.force);
		if (other.boundsA != null)
			boundsA = VectorMath.copy(other.boundsA);
		if (other.boundsB != null)
			boundsB = VectorMath.copy(other.boundsB);
		if (other.goal != null)
			goal = VectorMath.copy(other.goal);
	}

	// Finds the earliest contact of any moving body of the list within adt;
	// with skipBlocked the contacts are queued instead of returning early.
	static int findCollision(SpecialTile start, int adt, boolean filterGroup, boolean skipBlocked) {
		// MAX_VALUE means no contact; every test below returns it for a miss.
		int bestTime = Integer.MAX_VALUE;
		// Shifted before first use, so the first body owns bit 1 of movingMask.
		int mask = 0x01;
		for (SpecialTile body = start; body != null; body = body.next) {
			mask <<= 1;
			// Both callers pass filterGroup true: a body moved since the last sweep gets its
			// displacement re-planned for adt here.
			if (filterGroup && body.dirty) {
				body.steer(adt);
				body.dirty = false;
			}
			// Queued mode: the best contact found for the previous body is queued and the search
			// restarts, so each body adds at most one candidate per pass.
			if (skipBlocked && bestTime != Integer.MAX_VALUE) {
				recordCandidate(bestTime, bestA, bestB);

				bestTime = Integer.MAX_VALUE;

			}
			// With allowedMask narrowed after a contact, only bodies of the touched groups are
			// swept again; -1 keeps every bit set.
			if (skipBlocked && (allowedMask & (1 << body.groupId)) == 0)

				continue;
			// Pocketed balls never collide but keep the simulation counted as moving until their
			// drop is finished.
			if (body.attached) {
				if (!body.finished)
					movingMask |= mask;
				continue;
			}
			// Cooling balls are slowed and placed by steer instead, so they skip all contact
			// tests.
			if (body.cooldown > 0) {
				movingMask |= mask;
				continue;
			}
			// A body counts as moving when it has speed or spin.
			boolean aHasFriction = body.speed != 0 || body.force[0] != 0 || body.force[1] != 0;
			if (aHasFriction) {
				movingMask |= mask;
			}
			// Sweep box of the move: 1 is the larger and 2 the smaller coordinate of start and
			// end, for either sign of displacement.
			int sxa1 = body.displacement[0] > 0 ? body.posX + body.displacement[0] : body.posX;
			int sxa2 = body.displacement[0] > 0 ? body.posX : body.posX + body.displacement[0];
			int sya1 = body.displacement[1] > 0 ? body.posY + body.displacement[1] : body.posY;
			int sya2 = body.displacement[1] > 0 ? body.posY : body.posY + body.displacement[1];
			// Usually each pair is tried once, from the earlier list body. In a narrowed queued
			// pass the partner walk restarts at the list head so bodies outside the touched groups
			// are tried against the swept one.
			for (SpecialTile other = skipBlocked && (allowedMask != -1) ? start : body.next; other != null; other = other.next) {

				if (skipBlocked && allowedMask != -1) {
					// When both bodies are in touched groups the pair is tried only from the one
					// with the larger groupId, so it is not queued twice.
					if (body.groupId <= other.groupId && (allowedMask & (1 << other.groupId)) != 0)
						continue;
				}

				// The partner's displacement must also be current before the relative sweep.
				if (filterGroup && other.dirty) {
					other.steer(adt);
					other.dirty = false;
				}

				if (other.attached)
					continue;

				if (other == body)
					continue;

				if (other.cooldown > 0)
					continue;

				boolean bHasFriction = other.speed != 0 || other.force[0] != 0 || other.force[1] != 0;
				// Two resting bodies cannot meet.
				if (!bHasFriction && !aHasFriction)
					continue;
				int sxb1 = other.displacement[0] > 0 ? other.posX + other.displacement[0] : other.posX;
				int sxb2 = other.displacement[0] > 0 ? other.posX : other.posX + other.displacement[0];
				int syb1 = other.displacement[1] > 0 ? other.posY + other.displacement[1] : other.posY;
				int syb2 = other.displacement[1] > 0 ? other.posY : other.posY + other.displacement[1];
				// Cheap reject: both sweep boxes grown by a radius must overlap on each axis
				// before the exact test.
				if ((SpriteSheet.ballRadius + sxa1 >= sxb2 - SpriteSheet.ballRadius)
						&& (sxb1 + SpriteSheet.ballRadius >= sxa2 - SpriteSheet.ballRadius)
						&& (SpriteSheet.ballRadius + sya1 >= syb2 - SpriteSheet.ballRadius)
						&& (SpriteSheet.ballRadius + syb1 >= sya2 - SpriteSheet.ballRadius)) {
					int int0 = timeToContact(adt, body, other);
					if (int0 < Integer.MAX_VALUE) {
						if (int0 < bestTime) {
							bestTime = int0;
							bestA = body;
							bestB = other;
						}
						// In direct mode a contact at time 0 cannot be beaten, so the search ends
						// early; queued mode must keep collecting.
						if (bestTime == 0 && !skipBlocked) {
							return bestTime;
						}
					}
				}
			}
			// Fixed obstacles only matter for a body that moves.
			if (aHasFriction) {
				for (SpecialTile other = headType2; other != null; other = other.next) {
					// The walk stops at the first entry whose groupId is not 25, so only the
					// leading run of such entries is tested.
					if (other.groupId != 25) {
						break;
					}
					if (SpriteSheet.ballRadius + sxa1 >= other.posX - SpriteSheet.pocketRadius
							&& other.posX + SpriteSheet.pocketRadius >= sxa2 - SpriteSheet.ballRadius
							&& SpriteSheet.ballRadius + sya1 >= other.posY - SpriteSheet.pocketRadius
							&& other.posY + SpriteSheet.pocketRadius >= sya2 - SpriteSheet.ballRadius) {

						int int0 = timeToContactLimited(adt, body, other);
						if (int0 < Integer.MAX_VALUE) {
							if (int0 < bestTime) {
								bestTime = int0;
								bestA = body;
								bestB = other;
							}
							if (bestTime == 0 && !skipBlocked) {
								return bestTime;
							}
						}
					}
				}
				// Same leading-run rule with groupId 27, swept by checkRadius.
				for (SpecialTile other = headType1024; other != null; other = other.next) {
					if (other.groupId != 27)
						break;
					int int0 = checkRadius(adt, body, other);
					if (int0 < Integer.MAX_VALUE) {
						if (int0 < bestTime) {
							bestTime = int0;
							bestA = body;
							bestB = other;
						}
						if (bestTime == 0 && !skipBlocked) {
							return bestTime;
						}
					}
				}
				// Same with groupId 28 and checkRadiusAlt.
				for (SpecialTile other = headType8192; other != null; other = other.next) {
					if (other.groupId != 28)
						break;
					int int0 = checkRadiusAlt(adt, body, other);
					if (int0 < Integer.MAX_VALUE) {
						if (int0 < bestTime) {
							bestTime = int0;
							bestA = body;
							bestB = other;
						}
						if (bestTime == 0 && !skipBlocked) {
							return bestTime;
						}
					}
				}
				// narrow down which rail slots and segments can be reached
				slotMask = 0xFFFFFF;
				// Edges of the ball's current circle: forward1 and backward1 on x, forward2 and
				// backward2 on y.
				int forward1 = body.posX + SpriteSheet.ballRadius;
				int backward1 = body.posX - SpriteSheet.ballRadius;
				int forward2 = body.posY + SpriteSheet.ballRadius;
				int backward2 = body.posY - SpriteSheet.ballRadius;
				// The x test compares the edge facing the travel direction with slotUnits 1 or 0;
				// each branch ANDs a fixed mask, so a target stays eligible only if both the x and
				// the y test keep its bit.
				if (body.velocity[0] < 0) {
					slotMask &= (forward1 < slotUnits[1].posX) ? 0xF81E78 : 0xFFFE7F;
				} else {
					slotMask &= (backward1 > slotUnits[0].posX) ? 0x07E3C7 : 0xFFF3FF;
				}
				// The y test compares the leading edge with the y of slotUnits 2 to 5, choosing
				// one mask per band.
				if (body.velocity[1] < 0) {
					if (forward2 < slotUnits[4].posY)
						slotMask &= 0x1E070C;
					else if (forward2 < slotUnits[3].posY)
						slotMask &= 0x3F071E;
					else if (forward2 < slotUnits[2].posY)
						slotMask &= 0x7F8F9E;
					else
						slotMask &= 0xFFFFBF;
				} else {
					if (backward2 > slotUnits[3].posY)
						slotMask &= 0x8078e1;
					else if (backward2 > slotUnits[4].posY)
						slotMask &= 0xC0F8F3;
					else if (backward2 > slotUnits[5].posY)
						slotMask &= 0xE1FDF3;
					else
						slotMask &= 0xFFFDFF;

				}
				// p2 walks the 12 points while p3 reads their slotMask bit, 12 to 23.
				for (int p2 = 0, p3 = 12; p2 < 12; ++p2, ++p3) {
					if ((slotMask & (1 << p3)) == 0)
						continue;
					SpecialTile slotUnit = slotUnits[p2];
					int time;
					int[] bodyPos = { body.posX, body.posY };
					int[] toSlot = { slotUnit.posX, slotUnit.posY };
					int[] move = body.displacement;
					// A point counts as touched once the centre comes within one ball radius of
					// it.
					int radSq = SpriteSheet.ballRadiusSq;
					VectorMath.subtract(toSlot, bodyPos);
					int moveSq = VectorMath.lengthSq(move);
					int distSq = VectorMath.lengthSq(toSlot);
					// Quick reject: if the squared gap beyond one radius exceeds the squared move,
					// the point is out of reach this step.
					if (distSq - radSq > moveSq) {
						time = Integer.MAX_VALUE;
					} else {
						int[] dir = { move[0], move[1] };
						int moveLen = VectorMath.sqrt(moveSq);
						if (moveLen != 0)
							VectorMath.divide(dir, moveLen);
						// along is the distance to the point measured along the move; a point
						// behind the ball cannot be hit.
						int along = VectorMath.dot(dir, toSlot);
						if (along < 0) {
							time = Integer.MAX_VALUE;
						} else {
							// lateral is the squared distance from the point to the line of
							// motion; beyond one radius squared the line misses.
							int lateral = distSq - (int) ((long) along * along >> VectorMath.fixedShift);
							if (lateral > radSq) {
								time = Integer.MAX_VALUE;
							} else {
								// Subtracting the half-chord gives how far the centre travels
								// before touching; past the move length it is out of reach.
								int reach = along - VectorMath.sqrt(radSq - lateral);
								if (reach > moveLen) {
									time = Integer.MAX_VALUE;
								} else {
									// Turns the travelled distance into a fraction of the move and
									// then into a time within adt.
									time = (int) (((long) reach << 28) / moveLen >> VectorMath.fixedShift) * adt
											>> VectorMath.fixedShift;
									// A start that already overlaps gives a negative distance,
									// reported as 1 rather than 0.
									if (time < 0)
										time = 1;
								}
							}
						}
					}
					if (time < Integer.MAX_VALUE) {
						if (time < bestTime) {
							bestTime = time;
							bestA = body;
							bestB = slotUnit;
						}
						if (bestTime == 0 && !skipBlocked) {
							return bestTime;
						}
					}
				}
				// p2 is the slotMask bit of segment p3: it advances on each multiple of three up
				// to 18 and then on every step, so segments 0 to 2 read bit 0, 15 to 17 bit 5, 18
				// bit 6 and 23 bit 11.
				for (int p2 = -1, p3 = 0; p3 < 24; ++p3) {
					if (p2 >= 6 || p3 % 3 == 0)
						p2++;
					if ((slotMask & (1 << p2)) == 0)
						continue;

					SpecialTile segment = typeSlots[p3];
					// Bounding box of the segment from its two endpoints in either order.
					int rx1 = segment.boundsA[0] > segment.boundsB[0] ? segment.boundsA[0] : segment.boundsB[0];
					int lx1 = segment.boundsA[0] > segment.boundsB[0] ? segment.boundsB[0] : segment.boundsA[0];
					int ty1 = segment.boundsA[1] > segment.boundsB[1] ? segment.boundsA[1] : segment.boundsB[1];
					int by1 = segment.boundsA[1] > segment.boundsB[1] ? segment.boundsB[1] : segment.boundsA[1];
					if (!((SpriteSheet.ballRadius + sxa1 >= lx1) && (rx1 >= sxa2 - SpriteSheet.ballRadius)
							&& (SpriteSheet.ballRadius + sya1 >= by1) && (ty1 >= sya2 - SpriteSheet.ballRadius)))
						continue;

					int[] segStart = segment.boundsA;
					int[] segEnd = segment.boundsB;
					int[] segGoal = segment.goal;
					int rtmax = Integer.MAX_VALUE;
					// goal is the segment normal; approach is how far this step moves the ball
					// along it, and only a positive approach can hit.
					int[] normal = { segGoal[0], segGoal[1] };
					int[] step = { body.displacement[0], body.displacement[1] };
					int approach = VectorMath.dot(normal, step);

					if (approach > 0) {
						int[] toEnd = { segStart[0] - body.posX, segStart[1] - body.posY };
						// gap is how far the ball's edge still is from the segment line along the
						// normal; the line is reached this step when approach is at least gap.
						int gap = VectorMath.dot(normal, toEnd) - SpriteSheet.ballRadius;

						if (approach >= gap) {
							// frac is gap over approach, the part of the step used before contact.
							int frac = (int) (((long) gap << 28) / approach >> VectorMath.fixedShift);
							// A negative fraction means the edge is already past the line; it then
							// counts only if the cross products of the normal with the offsets to
							// the two endpoints have opposite signs, the ball sitting between the
							// ends, and is reported at time 1.
							if (frac < 0) {
								if (gap < 0) {
									int crossStart = VectorMath.cross(normal, toEnd);
									toEnd[0] = segEnd[0] - body.posX;
									toEnd[1] = segEnd[1] - body.posY;
									if ((int) ((long) VectorMath.cross(normal, toEnd) * crossStart + 8192L >> 14) < 0)
										rtmax = 1;
								}
							} else {
								// Moves to the contact point and checks that it projects between
								// the segment's ends, measured from boundsA.
								VectorMath.scale(step, frac);
								int[] contact = { body.posX + step[0], step[1] + body.posY };
								toEnd[0] = segStart[0] - contact[0];
								toEnd[1] = segStart[1] - contact[1];
								int along = VectorMath.cross(normal, toEnd);
								int segLength = Motion.length(segStart[0] - segEnd[0], segStart[1] - segEnd[1]);
								if (along >= 0 && along <= segLength) {
									// Contact time is the fraction of adt; a negative result is
									// raised to 1.
									rtmax = adt * frac >> VectorMath.fixedShift;
									if (rtmax < 0)
										rtmax = 1;

								}
							}
						}
					}
					if (rtmax < Integer.MAX_VALUE) {
						if (rtmax < bestTime) {
							bestTime = rtmax;
							bestA = body;
							bestB = segment;
						}
						if (bestTime == 0 && !skipBlocked) {
							return bestTime;
						}
					}
				}
			}

		}

		// Queues the last swept body's best contact, which the loop never reached.
		if (skipBlocked && bestTime != Integer.MAX_VALUE) {
			recordCandidate(bestTime, bestA, bestB);
		}
		return bestTime;
	}

	// Inserts a contact into the queue sorted by time (at most 7 entries).
	private static void recordCandidate(int time, SpecialTile first, SpecialTile second) {
		// pos starts at the last filled entry.
		int pos = candidateCount - 1;
		// A full queue arms pendingSkips at 7 the first time; a time not below the last entry is
		// dropped, otherwise the last entry gets overwritten.
		if (candidateCount == 7) {
			if (pendingSkips == -1)
				pendingSkips = 7;
			if (time >= candidateTimes[pos])
				return;
			pos--;
		}
		// Insertion step: entries later than time shift up one place. With 10 and 30 queued,
		// inserting 20 moves 30 to index 2 and stores 20 at index 1.
		while (pos >= 0 && time < candidateTimes[pos]) {
			candidateTimes[pos + 1] = candidateTimes[pos];
			candidatePairs[pos + 1][0] = candidatePairs[pos][0];
			candidatePairs[pos + 1][1] = candidatePairs[pos][1];
			pos--;
		}
		pos++;
		candidateTimes[pos] = time;
		candidatePairs[pos][0] = first;
		candidatePairs[pos][1] = second;
		if (candidateCount < 7)
			candidateCount++;
	}

	/**
	 * -1 when off; after an overflow it counts handled contacts down from 7, and at 0 advanceUnits
	 * discards the queue and sweeps everything again.
	 */
	static int pendingSkips;

	/**
	 * Advances the list from start through aDt time units, stopping at each queued contact to
	 * apply its response, until no contact lies inside the remaining time.
	 */
	static void advanceUnits(SpecialTile start, int aDt) {
		// The queue and masks are shared statics, so each call starts from an empty queue with
		// every body eligible.
		resetQueue();
		int dt = aDt;
		while (dt > 0) {
			// Adds new candidates to those kept from the last pass; the earliest is then at index
			// 0.
			findCollision(start, dt, true, true);
			int step = candidateTimes[0];
			bestA = candidatePairs[0][0];
			bestB = candidatePairs[0][1];

			// Index 0 may hold an old value when the queue is empty, so the count is checked
			// first.
			boolean impact = candidateCount > 0 && step <= dt;
			for (SpecialTile body = start; body != null; body = body.next) {
				// With a contact every body moves exactly to it; without one they use up the rest
				// of dt and update runs, so update is called only on the final sub-step of each
				// call.
				if (impact) {
					body.steer(step);
					body.integrate(step);
				} else {
					body.integrate(dt);
					body.update();
				}
				// Forces steer to re-plan the displacement in the next sweep.
				body.dirty = true;
			}
			if (!impact)
				break;

			// The response follows the second body's kind: balls exchange velocity, pockets take
			// the ball, kinds 8, 32 and 64 reflect it on their normal, kind 16 bounces it off the
			// body's position, 1024 goes to adjustPosition and 8192 is marked hit.
			Game.onCollision(bestA, bestB);
			switch (bestB.kind) {
			case TP_PLAYER:
				resolveCollision(bestA, bestB);
				break;
			case TP_PILL:
				attachTo(bestA, bestB);
				break;
			case TP_TEXT_EFFECT:
				dampen(bestA, bestB);
				break;
			case TP_POPUP:
				applyRepulsion(bestA, bestB);
				break;
			case TP_TERRAIN_LINE:
				dampen(bestA, bestB);
				break;
			case TP_OKE:
				dampen(bestA, bestB);
				break;
			case TP_NAVIGABLE:
				adjustPosition(bestA, bestB);
				break;
			case TP_EFFECT:
				bestB.attached = true;
				bestB.timer = 1000;
				Game.triggerEvent(57);
				break;
			default:
				break;
			}

			// After an overflow the queue may lack contacts, so once seven have been handled it is
			// cleared and the next pass sweeps every body.
			if (pendingSkips != -1) {
				pendingSkips--;
				if (pendingSkips == 0) {
					resetQueue();
					dt -= step;
					continue;

				}
			}
			// The next pass re-sweeps only the first body's group and, for a ball pair, the second
			// body's group too.
			allowedMask = (1 << candidatePairs[0][0].groupId);
			if (candidatePairs[0][1].kind == SpecialTile.TP_PLAYER)
				allowedMask |= (1 << candidatePairs[0][1].groupId);
			// Compacts the queue: entry 0 and every later entry whose second body is aa, or that
			// names bb when bb is a ball, are dropped, and survivors move down with step taken off
			// their times. With times 5, 12 and 20, step 5 and the 12 entry naming bb, one entry
			// at 15 remains.
			SpecialTile aa = candidatePairs[0][0], bb = candidatePairs[0][1];
			int count = candidateCount;
			int i = 0, j = 0;

			// drop the handled contact and every queued contact it invalidates
			while (i < count) {
				j++;
				while (j < count && (candidatePairs[j][1] == aa || (bb.kind == SpecialTile.TP_PLAYER)
						&& (candidatePairs[j][0] == bb || candidatePairs[j][1] == bb))) {
					j++;
					candidateCount--;
				}
				if (j != count) {
					candidateTimes[i] = candidateTimes[j] - step;
					candidatePairs[i][0] = candidatePairs[j][0];
					candidatePairs[i][1] = candidatePairs[j][1];
					i++;
					continue;
				}
				// Freed tail slots are reset to MAX_VALUE.
				for (; i < count; ++i) {
					candidateTimes[i] = Integer.MAX_VALUE;

				}
				break;
			}
			// Accounts for the handled entry 0.
			candidateCount--;
			dt -= step;
		}

	}

	/**
	 * Response to a ball meeting a TP_NAVIGABLE body: pushes the ball out, reflects its direction
	 * about the line of centres and keeps a share of its speed.
	 */
	static void adjustPosition(SpecialTile a, SpecialTile b) {
		// Only in game type 2, level 66: the cue ball's cooldown is reset, or set from the shot
		// power, depending on firstRun.
		if (Game.gameType == 2 && Game.levelId == 66) {
			if (firstRun) {
				Game.cueBall.cooldown = 0;
			} else {
				// Both powers are scaled by the same percentage; the cooldown then grows linearly
				// with the shot power's share of the maximum and equals 2000 when y equals x.
				int scaledMaxPower = SpriteSheet.maxPower * Game.getScalePercent() / 100;
				int scaledShotPower = Game.shotPower * Game.getScalePercent() / 100;
				int x = 1638400 - SpriteSheet.powerBase >> VectorMath.fixedShift;
				int y = ((scaledShotPower * 100 / scaledMaxPower << VectorMath.fixedShift) - SpriteSheet.powerBase)
						>> VectorMath.fixedShift;
				int z = (y * 2000) / x;
				Game.cueBall.cooldown = z;
			}
		}
		// Places the ball 10.0 plus one ball radius from the body's centre by moving it back along
		// its velocity.
		nudgeApart(a, b, 163840 + SpriteSheet.ballRadius);

		// Unit normal from the body to the ball in 14 bits, rounded by doubling, adding 1 and
		// halving.
		int dx = a.posX - b.posX;
		int dy = a.posY - b.posY;
		int hdl = Motion.length(dx, dy);
		int dxPrime = (int) (((long) dx << 14 << 1) / hdl + 1L) >> 1;
		int dyPrime = (int) (((long) dy << 14 << 1) / hdl + 1L) >> 1;

		// l is the normal part of the unit velocity; only a ball moving into the body, l at most
		// 0, is reflected.
		int l = (int) ((long) a.velocity[0] * dxPrime + 8192L >> 14)
				+ (int) ((long) a.velocity[1] * dyPrime + 8192L >> 14);
		if (l <= 0) {
			int[] dumpVec = new int[2];
			// Reflection is v minus 2 l n, renormalised to unit length below.
			int twice = l << 1;
			dumpVec[0] = (int) ((long) dxPrime * twice + 8192L >> 14);
			dumpVec[1] = (int) ((long) twice * dyPrime + 8192L >> 14);
			a.velocity[0] -= dumpVec[0];
			a.velocity[1] -= dumpVec[1];

			int spd = Motion.length(a.velocity[0], a.velocity[1]);

			a.velocity[0] = (int) (((long) a.velocity[0] << 14 << 1) / spd + 1L) >> 1;
			a.velocity[1] = (int) (((long) a.velocity[1] << 14 << 1) / spd + 1L) >> 1;
			// Speed keeps 1 + 0.3 l of itself, 4915 being 0.3 in 14 bits: head-on l is -16384,
			// leaving 11469/16384, about 70 percent, while a graze keeps nearly all.
			a.speed = (int) ((long) (16384 - -(int) (l * 4915L + 8192L >> 14)) * a.speed + 8192L >> 14);
		}

	}

	// Moves a back along its velocity so that it ends up distance away from b.
	private static void nudgeApart(SpecialTile a, SpecialTile b, int distance) {
		// e is the current distance error; within 2 units nothing moves.
		int e = Motion.length(b.posX - a.posX, b.posY - a.posY) - distance;
		// Distance squared with 14 fraction bits.
		int distanceSq = (int) ((long) distance * distance + 8192L >> 14);

		if (Math.abs(e) > 2) {
			// Solves for the time s along a's velocity at which a, moved back by s times it, lies
			// exactly distance from b: a quadratic whose discriminant is distance squared times
			// speed squared minus the squared cross product of offset and velocity.
			long dx = b.posX - a.posX;
			long dy = b.posY - a.posY;
			long avx = (long) a.velocity[0] * a.speed + 8192L >> 14;
			long avy = (long) a.velocity[1] * a.speed + 8192L >> 14;
			long dxSq = dx * dx + 8192L >> 14;
			long dySq = dy * dy + 8192L >> 14;
			long avxSq = avx * avx + 8192L >> 14;
			long avySq = avy * avy + 8192L >> 14;
			long Aa = avxSq + avySq;
			// Below a tiny squared speed there is no direction to back along.
			if (Aa > 2L) {
				long discr = Motion.sqrtLong((distanceSq * Aa + 8192L >> 14) - (dxSq * avySq + 8192L >> 14)
						+ 2L * (((avx * avy + 8192L >> 14) * dx + 8192L >> 14) * dy + 8192L >> 14)
						- (avxSq * dySq + 8192L >> 14));
				long Bb = (dy * avy + 8192L >> 14) + (dx * avx + 8192L >> 14);
				long t = (discr + Bb << 14 << 1) / Aa + 1L >> 1;
				long s = (discr - Bb << 14 << 1) / Aa + 1L >> 1;

				// Keeps the root of smaller size, the least movement.
				if (Math.abs(s) >= Math.abs(t))
					s = t;

				int newAx = a.posX - (int) (avx * s + 8192L >> 14);
				int newAy = a.posY - (int) (s * avy + 8192L >> 14);

				int newE = Motion.length(b.posX - newAx, b.posY - newAy) - distance;

				// The move is kept only if it reduces the error, so a poor solve leaves the ball
				// in place.
				if (Math.abs(newE) < Math.abs(e)) {
					a.posX = newAx;
					a.posY = newAy;

				}
			}
		}

	}

	// True if the body overlaps a shadow ball or one of the 1024/8192 bodies.
	static boolean isPathClear(SpecialTile aObject) {
		for (SpecialTile other = headPlayer; other != null; other = other.next) {
			// Shadow balls are tested by overlap: with dt 0 timeToContact returns 0 only when the
			// centres are closer than a diameter.
			if (other != aObject && !other.attached) {
				if (timeToContact(0, aObject, other) == 0)
					return true;
			}

		}

		for (SpecialTile other = headType2; other != null; other = other.next) {
			if (other == aObject)
				continue;
			timeToContactLimited(0, aObject, other);
		}
		for (SpecialTile other = headType1024; other != null; other = other.next) {
			if (other == aObject)
				continue;
			// With dt 0 a sweep hit yields 0, so 1 can only mean overlap.
			int int0 = checkRadius(0, aObject, other);
			if (int0 == 1)
				return true;
		}
		for (SpecialTile other = headType8192; other != null; other = other.next) {
			if (other == aObject)
				continue;
			int int0 = checkRadiusAlt(0, aObject, other);
			if (int0 == 1)
				return true;
		}

		return false;
	}

	// Same as isPathClear, but checked against the live balls.
	static boolean isPathClearLive(SpecialTile aObject) {
		for (SpecialTile other = headType1; other != null; other = other.next) {
			if (other != aObject && !other.attached) {
				if (timeToContact(0, aObject, other) == 0)
					return true;
			}
		}
		for (SpecialTile other = headType2; other != null; other = other.next) {
			if (other == aObject)
				continue;
			timeToContactLimited(0, aObject, other);
		}
		for (SpecialTile other = headType1024; other != null; other = other.next) {
			if (other == aObject)
				continue;
			int int0 = checkRadius(0, aObject, other);
			if (int0 == 1)
				return true;
		}
		for (SpecialTile other = headType8192; other != null; other = other.next) {
			if (other == aObject)
				continue;
			int int0 = checkRadiusAlt(0, aObject, other);
			if (int0 == 1)
				return true;
		}
		return false;
	}

	/**
	 * Plans displacement for dt from velocity and speed, handles the end of a cooldown, and rolls
	 * shape by the planned move.
	 */
	private void steer(int dt) {
		if (cooldown == 0) {
			// Speed is distance per 1024 time units: dt 512 plans half of velocity times speed.
			displacement[0] = (int) ((long) velocity[0] * speed >> VectorMath.fixedShift) * dt >> 10;
			displacement[1] = (int) ((long) velocity[1] * speed >> VectorMath.fixedShift) * dt >> 10;

		} else {

			// During a cooldown the ball moves at a third of its speed.
			displacement[0] = (int) ((long) velocity[0] * speed >> VectorMath.fixedShift) / 3 * dt >> 10;
			displacement[1] = (int) ((long) velocity[1] * speed >> VectorMath.fixedShift) / 3 * dt >> 10;
			// A ball heading for a chosen pocket is attached as soon as the pocket is reached
			// within this step.
			if (pendingTarget != null && timeToContactLimited(dt, this, pendingTarget) <= dt) {
				Game.onCollision(this, pendingTarget);
				attachTo(this, pendingTarget);
				attached = true;
				cooldown = 0;
				pendingTarget = null;
				return;
			}
			// The cooldown ends in this step: with a target the ball drops into it; otherwise its
			// spot is checked and, if anything overlaps, cooldown becomes 1 so the check repeats
			// next step.
			if (cooldown <= dt) {

				if (pendingTarget != null) {
					Game.onCollision(this, pendingTarget);

					attachTo(this, pendingTarget);
					attached = true;
					cooldown = 0;
					pendingTarget = null;
					return;
				}
				boolean isfree = true;
				SpecialTile other;
				for (other = headType1024; other != null; other = other.next) {

					int timeImpact = checkRadius(0, this, other);

					if (timeImpact == 1) {
						cooldown = 1;
						isfree = false;
						break;
					}

				}
				for (other = headType8192; other != null; other = other.next) {

					int timeImpact = checkRadiusAlt(0, this, other);

					if (timeImpact == 1) {
						cooldown = 1;
						isfree = false;
						break;
					}

				}
				// Only shadows lack a shadow, so shadows are checked against headPlayer and live
				// balls against headType1.
				other = headType1;
				if (shadow == null)
					other = headPlayer;
				for (; other != null; other = other.next) {
					if (this == other)
						continue;

					int timeImpact = timeToContact(0, this, other);

					if (timeImpact == 0) {
						cooldown = 1;
						isfree = false;
						break;
					}
				}

				// The spot is free: the ball is released and the game is told unless previewing.
				if (isfree) {
					cooldown = 0;
					burst = 0;
					if (!Game.previewMode) {
						Game.refreshState();
						Game.queueEvent(19);
					}

					attachedTo = null;
					// cooldown is 0 here, so this is the overlap test: a ball placed inside a
					// pocket drops straight in.
					for (other = headType2; other != null; other = other.next) {
						int timeImpact = timeToContactLimited(cooldown, this, other);
						if (timeImpact == 0) {
							Game.onCollision(this, other);
							attachTo(this, other);
							attached = true;
							break;
						}
					}

					// Outside the bounds, y compared negated, the ball is stopped and retired.
					if (!attached && (posX - SpriteSheet.ballRadius <= SpriteSheet.boundMinX
							|| posX + SpriteSheet.ballRadius >= SpriteSheet.boundMaxX
							|| -posY - SpriteSheet.ballRadius <= SpriteSheet.boundMinY
							|| -posY + SpriteSheet.ballRadius >= SpriteSheet.boundMaxY)) {
						speed = 0;
						Game.onCollision(Game.cueBall, headType128);
						attached = true;
						retired = true;
						finished = true;

					} else if (!attached) {
						Game.onCollision(Game.cueBall, headType256);
						speed = speed >> 1;
					}
				}
			} else {
				// A cooldown longer than this step is just counted down.
				cooldown -= dt;
			}
		}

		// roll the ball's shape along the movement
		int df, d;
		df = -displacement[0];
		d = displacement[1];
		int magD = Motion.length(df, d);
		if (magD > 0) {
			// invD is 2^28 over magD rounded, so df times invD over 2^14 is the unit component;
			// the axis is minus dx and dy, and the angle is magD times 16384 over 875007, negated.
			int invD = (int) (536870912L / magD + 1L) >> 1;

			int nx = (int) ((long) df * invD + 8192L >> 14);
			int ny = (int) ((long) d * invD + 8192L >> 14);
			int rd = -((int) (((long) magD << 14 << 1) / 875007L + 1L) >> 1);
			Matrix steering = Matrix.rotation(nx, ny, 0, rd);
			steering.orthonormalize();
			shape.multiply(steering);

		}

	}

	/**
	 * Applies the planned displacement, then rolling friction on speed and decay of spin, with dt
	 * turned into a fixed-point fraction of 1024.
	 */
	private void integrate(int dt) {
		int timePassed = dt << VectorMath.fixedShift >> 10;
		posX += displacement[0];
		posY += displacement[1];
		// Rolling friction is taken only outside a cooldown; below fixedOne the ball stops and its
		// planned move is cleared.
		if (speed != 0 && cooldown == 0) {
			speed -= (int) ((long) SpriteSheet.rollingFriction * timePassed >> VectorMath.fixedShift);

			if (speed < VectorMath.fixedOne) {
				speed = 0;
				displacement[0] = 0;
				displacement[1] = 0;
			}
		}

		// Spin loses spinFriction times the elapsed time along its own direction and stops at zero
		// rather than reversing.
		if (force[0] != 0 || force[1] != 0) {
			int forceLen = VectorMath.length(force);

			if (forceLen != 0) {
				int[] aDrag = new int[] { -force[0], -force[1] };

				VectorMath.divide(aDrag, forceLen);
				int drag = (int) ((long) SpriteSheet.spinFriction * timePassed >> VectorMath.fixedShift);
				VectorMath.scale(aDrag, drag);
				if (drag <= forceLen) {
					VectorMath.add(force, aDrag);
				} else {
					force[0] = 0;
					force[1] = 0;
				}
			} else {

				force[0] = 0;
				force[1] = 0;
			}

			// The remaining spin times elapsed time is added to the full velocity; speed and the
			// unit direction are rebuilt, so spin can turn a ball or start a stopped one.
			int[] initEnergy = new int[] { force[0], force[1] };
			VectorMath.scale(initEnergy, timePassed);
			VectorMath.scale(velocity, speed);

			VectorMath.add(velocity, initEnergy);
			speed = VectorMath.length(velocity);
			if (speed != 0)
				VectorMath.divide(velocity, speed);

		}
	}

	/**
	 * Runs advanceUnits over the live ball list.
	 */
	static void advanceFrom(int steps) {
		advanceUnits(headType1, steps);
	}

	// Ball to ball contact time within dt; with dt == 0 returns 0 on overlap.
	static int timeToContact(int dt, SpecialTile a, SpecialTile b) {
		// Works in a's frame: b's offset and the relative move a minus b, with contact at a centre
		// distance of one diameter.
		int[] segToCircleStart = { b.posX - a.posX, b.posY - a.posY };
		int hHalf = VectorMath.lengthSq(segToCircleStart);
		if (dt == 0) {
			if (hHalf < SpriteSheet.ballDiameterSq)
				return 0;
		} else {

			int[] segment = { a.displacement[0], a.displacement[1] };
			VectorMath.subtract(segment, b.displacement);
			int lShape = VectorMath.lengthSq(segment);
			// Only an approaching pair, positive dot, can meet.
			if (VectorMath.dot(segment, segToCircleStart) > 0) {
				int[] dir = { segment[0], segment[1] };
				int doff = VectorMath.sqrt(lShape);
				if (doff != 0) {
					VectorMath.divide(dir, doff);
					// d is the offset along the relative move; l is the squared miss distance,
					// which must be within a diameter squared.
					int d = VectorMath.dot(dir, segToCircleStart);
					if (d > 0) {
						int l = hHalf - (int) ((long) d * d >> VectorMath.fixedShift);
						if (l <= SpriteSheet.ballDiameterSq) {
							// t is the travel before touching; within the move it becomes t over
							// doff times dt, and an overlapping start with negative t gives 1.
							int t = d - VectorMath.sqrt(SpriteSheet.ballDiameterSq - l);
							if (t <= doff) {
								int timeImpact = (int) (((long) t << 28) / doff >> VectorMath.fixedShift) * dt
										>> VectorMath.fixedShift;
								if (timeImpact < 0)
									timeImpact = 1;
								return timeImpact;
							}
						}
					}
				}
			}
		}
		return Integer.MAX_VALUE;

	}

	/**
	 * Moves the list from body toward aDt in direct mode, stopping at the first contact and
	 * applying its response; returns the time left, negative when no contact came within aDt and
	 * everything moved the full aDt.
	 */
	static int advanceBy(SpecialTile body, int aDt) {
		int dt = aDt;
		// Direct mode returns at the first zero-time contact.
		int step = findCollision(body, dt, true, false);
		dt -= step;

		// No contact inside aDt: dt plus step equals aDt, and bodies marked dirty had displacement
		// planned for aDt during the sweep.
		if (dt < 0) {
			while (body != null) {
				body.integrate(dt + step);
				body.dirty = true;
				body = body.next;
			}

		} else {
			while (body != null) {
				body.steer(step);
				body.integrate(step);
				body.dirty = true;
				body = body.next;
			}

			// Same dispatch on the second body's kind as in advanceUnits.
			Game.onCollision(bestA, bestB);
			switch (bestB.kind) {
			case TP_PLAYER:
				resolveCollision(bestA, bestB);
				break;
			case TP_PILL:
				attachTo(bestA, bestB);
				break;
			case TP_TEXT_EFFECT:
				dampen(bestA, bestB);
				break;
			case TP_POPUP:
				applyRepulsion(bestA, bestB);
				break;
			case TP_TERRAIN_LINE:
				dampen(bestA, bestB);
				break;
			case TP_OKE:
				dampen(bestA, bestB);
				break;
			case TP_NAVIGABLE:
				adjustPosition(bestA, bestB);
				break;
			case TP_EFFECT:
				bestB.attached = true;
				bestB.timer = 1000;
				Game.triggerEvent(57);
				break;
			default:
				break;
			}

		}
		return dt;
	}

	/**
	 * Ball-ball response: optionally backs both balls off to one diameter, swaps their velocity
	 * parts along the line of centres, then applies damping, detach and boost rules.
	 */
	private static void resolveCollision(SpecialTile a, SpecialTile b) {

		// Same quadratic as nudgeApart on the relative velocity, moving both balls back by the
		// same time, kept only if the gap error shrinks.
		if (Game.preciseCollisions) {
			int distS = SpriteSheet.ballDiameter;
			int rad = SpriteSheet.ballDiameterSq;

			int e = Motion.length(b.posX - a.posX, b.posY - a.posY) - distS;

			if (Math.abs(e) > 2) {
				long dx = b.posX - a.posX;
				long dy = b.posY - a.posY;
				long avx = (long) a.velocity[0] * a.speed + 8192L >> 14;
				long avy = (long) a.velocity[1] * a.speed + 8192L >> 14;
				long bvx = (long) b.velocity[0] * b.speed + 8192L >> 14;
				long bvy = (long) b.velocity[1] * b.speed + 8192L >> 14;
				long svx = avx - bvx;
				long svy = avy - bvy;
				long dxSq = dx * dx + 8192L >> 14;
				long dySq = dy * dy + 8192L >> 14;
				long svxSq = svx * svx + 8192L >> 14;
				long svySq = svy * svy + 8192L >> 14;
				long bDistSqr = svxSq + svySq;

				if (bDistSqr > 2L) {

					long discr = Motion.sqrtLong((rad * bDistSqr + 8192L >> 14) - (dxSq * svySq + 8192L >> 14)
							+ 2L * (((svx * svy + 8192L >> 14) * dx + 8192L >> 14) * dy + 8192L >> 14)
							- (svxSq * dySq + 8192L >> 14));
					long c = (dy * svy + 8192L >> 14) + (dx * svx + 8192L >> 14);
					long nlp = (discr + c << 14 << 1) / bDistSqr + 1L >> 1;
					long nlm = (discr - c << 14 << 1) / bDistSqr + 1L >> 1;
					if (Math.abs(nlm) >= Math.abs(nlp)) {
						nlm = nlp;
					}

					int newPosA1 = a.posX - (int) (avx * nlm + 8192L >> 14);
					int newPosA2 = a.posY - (int) (avy * nlm + 8192L >> 14);
					int newPosB1 = b.posX - (int) (bvx * nlm + 8192L >> 14);
					int newPosB2 = b.posY - (int) (nlm * bvy + 8192L >> 14);

					int ne = Motion.length(newPosB1 - newPosA1, newPosB2 - newPosA2) - distS;
					if (Math.abs(ne) < Math.abs(e)) {
						a.posX = newPosA1;
						a.posY = newPosA2;
						b.posX = newPosB1;
						b.posY = newPosB2;
					}
				}

			}
		}

		// exchange the velocity components along the line of centres
		int[] velInBound = new int[2];
		int[] purified = new int[2];
		// Velocities become full vectors in place; pureVel1 and pureVel2 alias them.
		VectorMath.scale(a.velocity, a.speed);
		VectorMath.scale(b.velocity, b.speed);
		int[] pureVel1 = a.velocity;
		int[] pureVel2 = b.velocity;
		purified[0] = b.posX - a.posX;
		purified[1] = b.posY - a.posY;
		VectorMath.normalize(purified);

		// p3 is the closing speed along the normal; moving it from a to b swaps the normal parts
		// of equal masses, so a at 10 along the normal against a still b leaves a at 0 and b at
		// 10.
		int p3 = VectorMath.dot(purified, pureVel1) - VectorMath.dot(purified, pureVel2);
		velInBound[0] = purified[0];
		velInBound[1] = purified[1];
		VectorMath.scale(velInBound, p3);
		VectorMath.subtract(pureVel1, velInBound);
		VectorMath.add(pureVel2, velInBound);

		if (Game.preciseCollisions) {
			VectorMath.scale(pureVel1, SpriteSheet.collisionDamping);
			VectorMath.scale(pureVel2, SpriteSheet.collisionDamping);

		}
		// Only the first matching rule applies: a detaching ball sends the other to a pocket,
		// otherwise a boosted ball multiplies the other's velocity.
		if (a.pendingDetach) {
			b.chooseTarget();
			a.pendingDetach = false;
		} else if (b.pendingDetach) {
			a.chooseTarget();
			b.pendingDetach = false;
		} else if (a.boosted) {
			VectorMath.scale(pureVel2, SpriteSheet.boostFactor);
		} else if (b.boosted) {
			VectorMath.scale(pureVel1, SpriteSheet.boostFactor);
		}

		// Speed and unit direction are split again; speed is capped at maxSpeed unless the ball
		// has a pocket target.
		a.speed = VectorMath.length(pureVel1);

		if (a.speed != 0)
			VectorMath.divide(pureVel1, a.speed);
		if (a.speed > SpriteSheet.maxSpeed && a.pendingTarget == null)
			a.speed = SpriteSheet.maxSpeed;

		b.speed = VectorMath.length(pureVel2);
		if (b.speed != 0)
			VectorMath.divide(pureVel2, b.speed);

		if (b.speed > SpriteSheet.maxSpeed && b.pendingTarget == null)
			b.speed = SpriteSheet.maxSpeed;

	}

	// Ball to pocket contact time within dt; with dt == 0 returns 0 when inside.
	private static int timeToContactLimited(int dt, SpecialTile a, SpecialTile b) {
		int[] segToCircleStart = { b.posX - a.posX, b.posY - a.posY };
		int distSq;
		distSq = VectorMath.lengthSq(segToCircleStart);
		if (dt == 0) {
			if (distSq < SpriteSheet.pocketRadiusSq)
				return 0;
		} else {
			// The pocket is fixed, so only a's own move is swept; contact means the centre enters
			// the pocket circle.
			int[] segment = a.displacement;
			int segLen = VectorMath.lengthSq(segment), dot;
			// Quick reject when the pocket is farther than the move can reach.
			if (distSq - SpriteSheet.pocketRadiusSq <= segLen) {
				int[] normSegment = { segment[0], segment[1] };
				int inverseSegLen = VectorMath.sqrt(segLen);
				if (inverseSegLen != 0)
					VectorMath.divide(normSegment, inverseSegLen);
				dot = VectorMath.dot(normSegment, segToCircleStart);
				if (dot > 0) {
					int xppr = distSq - (int) ((long) dot * dot >> VectorMath.fixedShift);

					if (xppr <= SpriteSheet.pocketRadiusSq) {
						xppr = dot - VectorMath.sqrt(SpriteSheet.pocketRadiusSq - xppr);
						if (xppr <= inverseSegLen) {
							int timeImpact = (int) (((long) xppr << 28) / inverseSegLen >> VectorMath.fixedShift) * dt
									>> VectorMath.fixedShift;
							if (timeImpact < 0)
								timeImpact = 1;
							return timeImpact;
						}
					}
				}
			}
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Drops ball a into pocket b: clears spin, hands its velocity to speedX and speedY for the
	 * drop animation, and stops the physics motion.
	 */
	private static void attachTo(SpecialTile a, SpecialTile b) {

		a.force[0] = a.force[1] = 0;
		a.attachedTo = b;
		a.attached = true;
		a.speedX = (int) ((long) a.speed * a.velocity[0] + 8192L >> 14);
		a.speedY = (int) ((long) a.speed * a.velocity[1] + 8192L >> 14);
		a.chargeLevel = 0;
		a.chasing = true;
		a.speed = 0;
		a.velocity[0] = a.velocity[1] = 0;

		// Outside preview and except for player 1, the first pocket and the flag of the matching
		// Game.pockets entry are recorded; the loop stops at the first match.
		if (!Game.previewMode && Game.currentPlayer != 1) {
			if (Game.firstHit == null)
				Game.firstHit = b;

			for (int p = 0; p < Game.pockets.length; ++p) {
				if (Game.pockets[p] == b) {
					Game.pocketFlags[p] = 1;
					return;
				}
			}
		}
	}

	/**
	 * Each ball in headType1 needs a shadow, which the constructor creates for kind 1. Copies
	 * position and display fields onto it, and for kind 1 the motion state too, writing into the
	 * shadow's existing arrays.
	 */
	static void syncBackups() {
		// copies each ball's state onto its shadow copy
		SpecialTile back = null;
		for (SpecialTile bodyA = headType1; bodyA != null; bodyA = bodyA.next) {
			back = bodyA.shadow;
			back.state = bodyA.state;
			back.stage = bodyA.stage;
			back.screenX = bodyA.screenX;
			back.screenY = bodyA.screenY;
			back.scale = bodyA.scale;
			back.hidden = bodyA.hidden;
			back.state = bodyA.state;
			back.stage = bodyA.stage;
			back.scale = bodyA.scale;
			back.groupId = bodyA.groupId;
			back.lastTarget = bodyA.lastTarget;
			back.finished = bodyA.finished;
			back.wasSnapped = bodyA.wasSnapped;
			back.kind = bodyA.kind;

			back.posX = bodyA.posX;
			back.posY = bodyA.posY;

			switch (back.kind) {
			case TP_PLAYER:
				back.speed = bodyA.speed;
				back.velocity[0] = bodyA.velocity[0];
				back.velocity[1] = bodyA.velocity[1];
				back.attached = bodyA.attached;

				back.cooldown = bodyA.cooldown;
				back.burst = bodyA.burst;

				back.pulse = bodyA.pulse;
				back.attachedTo = bodyA.attachedTo;
				back.displacement[0] = bodyA.displacement[0];
				back.displacement[1] = bodyA.displacement[1];
				back.force[0] = bodyA.force[0];
				back.force[1] = bodyA.force[1];
				break;

			default:
				break;

			}
		}
	}

	/**
	 * Empties the queue, lets every group be swept and turns pendingSkips off.
	 */
	private static void resetQueue() {
		allowedMask = -1;
		candidateCount = 0;
		pendingSkips = -1;
	}

	// Contact time with a round obstacle; 1 when already overlapping.
	private static int checkRadius(int dt, SpecialTile a, SpecialTile b) {
		if (b.attached)
			return Integer.MAX_VALUE;

		int distanceX = b.posX - a.posX;
		int distanceY = b.posY - a.posY;
		// Contact distance is the obstacle's holeRadius plus the ball radius; smallBoy is its
		// square in 14 bits.
		int totalRadius = SpriteSheet.holeRadius + SpriteSheet.ballRadius;
		int smallBoy = (int) ((long) totalRadius * totalRadius + 8192L >> 14);
		if (VectorMath.distSq(distanceX, distanceY) < smallBoy)
			return 1;

		// Reads velocity as a unit direction, so along and lateral come out as distances.
		int direction_x = a.velocity[0];
		int direction_y = a.velocity[1];
		int moveDistance = Motion.length(a.displacement[0], a.displacement[1]);
		int along = (int) ((long) direction_x * distanceX + 8192L >> 14)
				+ (int) ((long) direction_y * distanceY + 8192L >> 14);
		// Behind the ball, not moving, or farther than the move plus the contact distance: no hit.
		if (along < 0 || moveDistance == 0 || along > moveDistance + totalRadius)
			return Integer.MAX_VALUE;
		int lateral = (int) ((long) direction_y * distanceX + 8192L >> 14)
				+ (int) ((long) direction_x * -distanceY + 8192L >> 14);
		if (lateral < 0)
			lateral = -lateral;
		if (lateral > totalRadius)
			return Integer.MAX_VALUE;
		int turtle = along - Motion.sqrt(smallBoy - (int) ((long) lateral * lateral + 8192L >> 14));
		if (turtle > moveDistance)
			return Integer.MAX_VALUE;

		// Travel over move length as a 14-bit fraction times dt: 1 unit of a 4-unit move with dt
		// 100 gives 4096, then 25.
		turtle = ((int) (((long) turtle << 14 << 1) / moveDistance + 1L) >> 1) * dt + 8192 >> 14;
		if (turtle < 0)
			turtle = 1;

		return turtle;
	}

	/**
	 * Reflects a on the normal in b.goal, adds its pulse sideways, and keeps a share of speed that
	 * falls as the hit gets more head-on.
	 */
	static void dampen(SpecialTile a, SpecialTile b) {

		if (a.speed != 0) {
			int[] otherVel = new int[2];
			int[] heading = new int[2];
			VectorMath.scale(a.velocity, a.speed);
			int[] vel = a.velocity;
			otherVel[0] = b.velocity[0];
			otherVel[1] = b.velocity[1];
			heading[0] = b.goal[0];
			heading[1] = b.goal[1];
			// planeDistance is the velocity part along the normal; over speed it is the cosine of
			// incidence, so a head-on hit loses the full restitutionLoss and a graze almost none.
			int planeDistance = VectorMath.dot(vel, heading);
			int loss = (int) ((long) (int) (((long) planeDistance << 28) / a.speed >> VectorMath.fixedShift)
					* SpriteSheet.restitutionLoss >> VectorMath.fixedShift);
			int keep = VectorMath.fixedOne - loss;
			// reflect on the segment normal
			VectorMath.scale(heading, -(planeDistance << 1));
			VectorMath.add(vel, heading);
			otherVel[0] = vel[0];
			otherVel[1] = vel[1];
			// The perpendicular of the reflected velocity, scaled by pulse, bends the bounce
			// sideways; pulse is used once.
			VectorMath.perpendicular(otherVel);
			VectorMath.scale(otherVel, a.pulse);
			VectorMath.add(vel, otherVel);
			a.pulse = 0;
			VectorMath.scale(vel, keep);

			a.speed = VectorMath.length(vel);

			if (a.speed != 0) {
				VectorMath.divide(vel, a.speed);
			}

		}

	}

	/**
	 * Starts a slow guided run to a pocket: 1500 of cooldown, a third of it as burst, and velocity
	 * aimed at the target.
	 */
	private void chooseTarget() {
		cooldown = 1500;
		burst = cooldown / 3;
		pendingTarget = null;
		// Variant 5 uses the current player's called pocket; otherwise the nearest body in
		// headType2 is taken.
		if (Game.gameVariant == 5) {
			pendingTarget = (Game.currentPlayer == 0) ? Game.calledPocketA : Game.calledPocketB;
		} else {
			int bestDist = Integer.MAX_VALUE;
			for (SpecialTile bodyA = headType2; bodyA != null; bodyA = bodyA.next) {
				int dist = Motion.length(this.posX - bodyA.posX, this.posY - bodyA.posY);
				if (dist < bestDist) {
					bestDist = dist;
					pendingTarget = bodyA;
				}

			}
		}
		// Needs a non-null target; velocity becomes twice the offset to it rather than a unit
		// direction, and steer scales it by speed and a third while the cooldown runs.
		int dx = pendingTarget.posX - posX;
		int dy = pendingTarget.posY - posY;
		velocity[0] = dx << 1;
		velocity[1] = dy << 1;
	}

	// Same test as checkRadius, for the 8192 bodies.
	private static int checkRadiusAlt(int dt, SpecialTile a, SpecialTile b) {
		if (b.attached)
			return Integer.MAX_VALUE;

		int distanceX = b.posX - a.posX;
		int distanceY = b.posY - a.posY;
		int totalRadius = SpriteSheet.holeRadius + SpriteSheet.ballRadius;
		int smallBoy = (int) ((long) totalRadius * totalRadius + 8192L >> 14);
		if (VectorMath.distSq(distanceX, distanceY) < smallBoy)
			return 1;

		int direction_x = a.velocity[0];
		int direction_y = a.velocity[1];
		int moveDistance = Motion.length(a.displacement[0], a.displacement[1]);
		int along = (int) ((long) direction_x * distanceX + 8192L >> 14)
				+ (int) ((long) direction_y * distanceY + 8192L >> 14);
		if (along < 0 || moveDistance == 0 || along > moveDistance + totalRadius)
			return Integer.MAX_VALUE;
		int lateral = (int) ((long) direction_y * distanceX + 8192L >> 14)
				+ (int) ((long) direction_x * -distanceY + 8192L >> 14);
		if (lateral < 0)
			lateral = -lateral;
		if (lateral > totalRadius)
			return Integer.MAX_VALUE;
		int turtle = along - Motion.sqrt(smallBoy - (int) ((long) lateral * lateral + 8192L >> 14));
		if (turtle > moveDistance)
			return Integer.MAX_VALUE;

		turtle = ((int) (((long) turtle << 14 << 1) / moveDistance + 1L) >> 1) * dt + 8192 >> 14;
		if (turtle < 0)
			turtle = 1;

		return turtle;
	}

	/**
	 * Bounce off a point-like body: back off to one ball radius from it, reflect velocity about
	 * the line to it, and keep 1 minus restitutionLoss times the cosine of incidence.
	 */
	private static void applyRepulsion(SpecialTile a, SpecialTile b) {
		if (a.speed != 0) {
			nudgeApart(a, b, SpriteSheet.ballRadius);
			int[] segment = { b.posX - a.posX, b.posY - a.posY };
			VectorMath.normalize(segment);
			VectorMath.scale(a.velocity, a.speed);
			int nv = VectorMath.dot(segment, a.velocity);
			VectorMath.scale(segment, -(nv << 1));
			VectorMath.add(a.velocity, segment);
			int l = (int) ((long) (int) (((long) nv << 28) / a.speed >> VectorMath.fixedShift)
					* SpriteSheet.restitutionLoss >> VectorMath.fixedShift);
			l = VectorMath.fixedOne - l;
			VectorMath.scale(a.velocity, l);
			a.speed = VectorMath.length(a.velocity);

			if (a.speed != 0) {
				VectorMath.divide(a.velocity, a.speed);
			}
		}

	}

	/**
	 * Per-frame presentation: for balls picks the state and runs the pocket-drop animation before
	 * projecting to screen; groups 25, 27 and 28 are projected, group 66 eases a cursor and kind
	 * 512 places the cue.
	 */
	public final void update() {

		if (this.kind == TP_PLAYER) {
			pocketAnim: {
				// A cooling cue ball shows state 28 while cooldown lies between burst and twice
				// burst, else 27: with burst 500, 800 gives 28 while 1200 and 300 give 27.
				if (cooldown > 0 && this == Game.cueBall) {
					if (stage == 1)
						stage = 2;
					if (cooldown <= burst << 1 && cooldown > burst)
						state = 28;
					else
						state = 27;
					if (Game.gameState == 550 && Game.playerGroups[Game.currentPlayer] == -1 && !attached
							&& !Game.objectBall.attached && (Game.gameVariant == 0 || Game.gameVariant == 0)) {
						int[] line = new int[] { posX - Game.objectBall.posX, posY - Game.objectBall.posY };
					}
				} else if (attached) {
					if (!finished && !retired) {
						// Fast forward ends the drop at once.
						if (Game.fastForward) {
							finished = true;
						} else {
							// ball falling into its pocket
							int frame = Motion.frameTime;
							// Frame time capped at 120 and turned into a 14-bit fraction of 1000:
							// 120 gives 1966.
							int dt = ((frame >= 120 ? 120 : frame) << 14) / 1000;
							int dx = posX - attachedTo.posX;
							int dy = posY - attachedTo.posY;
							int d = Motion.length(dx, dy);
							// t is how far the centre can move from the pocket centre before the
							// ball touches the pocket edge.
							int t = SpriteSheet.pocketRadius - SpriteSheet.ballRadius;
							// n is the unit direction from the pocket to DropPoint.
							int tx = DropPoint.x - attachedTo.posX;
							int ty = DropPoint.y - attachedTo.posY;
							int a = Motion.length(tx, ty);
							int nx = (int) (((long) tx << 14 << 1) / a + 1L) >> 1;
							int ny = (int) (((long) ty << 14 << 1) / a + 1L) >> 1;
							boolean middlePocket = attachedTo == Game.pockets[2] || attachedTo == Game.pockets[3];

							// Pockets other than entries 2 and 3 use equal-size components with
							// the signs of n, a diagonal.
							if (!middlePocket) {
								nx = Motion.sqrt(32768) / 2 * (nx < 0 ? -1 : 1);
								ny = (ny < 0 ? -1 : 1) * (Motion.sqrt(32768) / 2);
							}

							// While heading is negative and the centre is beyond t, the ball is
							// pulled toward the pocket centre in proportion to how far it lies
							// inside pocketRadius.
							if (heading < 0 && d > t) {
								int ux = (int) (((long) dx << 14 << 1) / d + 1L) >> 1;
								int uy = (int) (((long) dy << 14 << 1) / d + 1L) >> 1;
								int depthLeft = SpriteSheet.pocketRadius - d;
								int pull = -((int) (((long) (int) ((long) (depthLeft <= 0 ? 0 : depthLeft) * maxAccel
										+ 8192L >> 14) << 14 << 1) / SpriteSheet.ballRadius + 1L) >> 1);
								speedX += (int) ((long) (int) ((long) ux * pull + 8192L >> 14) * dt + 8192L >> 14);
								speedY = (int) ((long) (int) ((long) uy * pull + 8192L >> 14) * dt + 8192L >> 14)
										+ speedY;
							} else {
								// Not chasing and more than pocketRadius plus four radii away: the
								// drop is over.
								if (!chasing && d > SpriteSheet.pocketRadius + SpriteSheet.ballRadius * 4) {
									finished = true;
									break pocketAnim;
								}
								// While chasing, chargeLevel grows by maxAccel per frame.
								if (chasing) {
									chargeLevel += (int) ((long) maxAccel * dt + 8192L >> 14);
								}
							}

							int radSq = (int) ((long) t * t + 8192L >> 14);
							int segDist;
							// Sub-steps through the frame, each ending at the next event: crossing
							// the circle of radius t, heading reaching tightRadius, or the end of
							// the frame.
							for (int x = 0; x < dt; x += segDist) {
								boolean turn = false;
								boolean cliffSet;
								if (chasing) {
									// Solves |d + v tau| = t: firstRoot is the entry time and
									// crossTime the exit; the earliest positive one inside the
									// rest of the frame ends the sub-step and sets cliffSet.
									long speedSq = ((long) speedX * speedX + 8192L >> 14)
											+ ((long) speedY * speedY + 8192L >> 14);
									long halfB = ((long) dx * speedX + 8192L >> 14) + ((long) dy * speedY + 8192L >> 14);
									long discr = (halfB * halfB + 8192L >> 14) - ((((long) dx * dx + 8192L >> 14)
											+ ((long) dy * dy + 8192L >> 14) - radSq) * speedSq + 8192L >> 14);
									int crossTime;
									if (discr >= 0L && speedSq != 0L) {
										int firstRoot = (int) ((-halfB - Motion.sqrtLong(discr) << 14 << 1) / speedSq + 1L >> 1);
										crossTime = (int) ((-halfB + Motion.sqrtLong(discr) << 14 << 1) / speedSq + 1L >> 1);
										if (firstRoot > 0 && firstRoot <= dt - x) {
											if (crossTime >= firstRoot || crossTime <= 0)
												crossTime = firstRoot;
											cliffSet = true;
										} else if (crossTime > 0 && crossTime <= dt - x) {
											cliffSet = true;
										} else {
											crossTime = dt - x;
											cliffSet = false;
										}
									} else {
										crossTime = dt - x;
										cliffSet = false;
									}
									// segDist is when heading would reach tightRadius at the
									// current rate; if that comes first the sub-step ends with a
									// turn instead of a circle contact.
									if (chargeLevel > 0) {
										segDist = (int) (((long) (tightRadius - heading) << 14 << 1) / chargeLevel + 1L)
												>> 1;
										if (segDist < crossTime && segDist > 0) {
											cliffSet = false;
											turn = true;
										} else if (segDist == crossTime) {
											turn = true;
											segDist = crossTime;
										} else {
											// A zero time means heading is already there, so the
											// bounce ends.
											if (segDist == 0) {
												chasing = false;
												chargeLevel = 0;
												heading = tightRadius;
											}
											segDist = crossTime;
										}
									} else {
										segDist = crossTime;
									}
								} else {
									cliffSet = false;
									segDist = dt - x;
								}

								dx += (int) ((long) segDist * speedX + 8192L >> 14);
								dy += (int) ((long) segDist * speedY + 8192L >> 14);
								int dist = Motion.length(dx, dy);
								// Rolls the shape by the move, as steer does.
								int ax = -(int) ((long) segDist * speedX + 8192L >> 14);
								int ay = (int) ((long) segDist * speedY + 8192L >> 14);
								int sq = Motion.length(ax, ay);
								if (sq > 0) {
									int invD = (int) (536870912L / sq + 1L) >> 1;
									Matrix steering = Matrix.rotation((int) ((long) ax * invD + 8192L >> 14),
											(int) ((long) invD * ay + 8192L >> 14), 0,
											-((int) (((long) sq << 14 << 1) / 875007L + 1L) >> 1));
									steering.orthonormalize();
									shape.multiply(steering);
								}
								// Not chasing: accelerate along n by maxAccel times gainA; beyond
								// t, moving against n triggers a bounce, and a sideways offset
								// past t reflects the sideways velocity.
								if (!chasing) {
									speedX += (int) ((long) segDist
											* (int) ((long) nx * (int) ((long) maxAccel * gainA + 8192L >> 14) + 8192L >> 14)
											+ 8192L >> 14);
									speedY += (int) ((long) segDist
											* (int) ((long) ny * (int) ((long) maxAccel * gainA + 8192L >> 14) + 8192L >> 14)
											+ 8192L >> 14);
									if (dist > t) {
										if ((int) ((long) speedX * nx + 8192L >> 14)
												+ (int) ((long) speedY * ny + 8192L >> 14) < 0) {
											cliffSet = true;
										} else {
											int side = (int) ((long) nx * dy + 8192L >> 14)
													- (int) ((long) ny * dx + 8192L >> 14);
											if (side < 0)
												side = -side;
											if (side > t) {
												int cross = -(int) ((long) nx * speedY + 8192L >> 14)
														+ (int) ((long) ny * speedX + 8192L >> 14);
												// cross is the velocity part across n; subtracting
												// twice it reverses that part.
												speedX -= (int) ((long) cross * ny + 8192L >> 14) * 2;
												speedY = (int) ((long) cross * nx + 8192L >> 14) * 2 + speedY;
											}
										}
									}
								} else {
									// Chasing and beyond t: the offset is pulled back into the
									// allowed region, and the correction over dt is added to the
									// velocity.
									if (dist > t) {
										boolean clamped = false;
										if (heading < 0) {
											int along = (int) ((long) dx * nx + 8192L >> 14)
													+ (int) ((long) dy * ny + 8192L >> 14);
											int newDy;
											// Pockets 2 and 3: behind the centre along n the
											// offset is scaled onto the circle of radius t; ahead
											// of it the sideways offset is clamped to t plus a
											// slack that grows with along.
											if (middlePocket) {
												if (along < 0) {
													int newDx = (int) (((long) (int) ((long) dx * t + 8192L >> 14) << 14
															<< 1) / dist + 1L) >> 1;
													newDy = (int) (((long) (int) ((long) dy * t + 8192L >> 14) << 14 << 1)
															/ dist + 1L) >> 1;
													speedX = ((int) (((long) (newDx - dx) << 14 << 1) / dt + 1L) >> 1)
															+ speedX;
													speedY = ((int) (((long) (newDy - dy) << 14 << 1) / dt + 1L) >> 1)
															+ speedY;
													dx = newDx;
												} else {
													int side = (int) ((long) dx * ny + 8192L >> 14)
															- (int) ((long) dy * nx + 8192L >> 14);
													int slack = along + (int) ((long) (Motion.sqrt(32768) - 32768)
															* SpriteSheet.ballRadius + 8192L >> 14);
													if (side > t + slack) {
														newDy = (int) ((long) (t + slack) * -nx + 8192L >> 14);
														speedY += (int) (((long) (newDy - dy) << 14 << 1) / dt + 1L) >> 1;
														clamped = true;
													} else if (side < -t - slack) {
														newDy = (int) ((long) (-t - slack) * -nx + 8192L >> 14);
														speedY += (int) (((long) (newDy - dy) << 14 << 1) / dt + 1L) >> 1;
														clamped = true;
													} else {
														newDy = dy;
													}
												}
											} else if (along < 0) {
												int newDx = (int) (((long) (int) ((long) dx * t + 8192L >> 14) << 14 << 1)
														/ dist + 1L) >> 1;
												newDy = (int) (((long) (int) ((long) dy * t + 8192L >> 14) << 14 << 1)
														/ dist + 1L) >> 1;
												speedX = ((int) (((long) (newDx - dx) << 14 << 1) / dt + 1L) >> 1) + speedX;
												speedY = ((int) (((long) (newDy - dy) << 14 << 1) / dt + 1L) >> 1) + speedY;
												dx = newDx;
											} else {
												int side = (int) ((long) dx * ny + 8192L >> 14)
														- (int) ((long) dy * nx + 8192L >> 14);
												if (side > boundary) {
													int over = side - boundary;
													int newDx = dx - (int) ((long) over * ny + 8192L >> 14);
													newDy = (int) ((long) over * nx + 8192L >> 14) + dy;
													speedX = ((int) (((long) (newDx - dx) << 14 << 1) / dt + 1L) >> 1)
															+ speedX;
													speedY = ((int) (((long) (newDy - dy) << 14 << 1) / dt + 1L) >> 1)
															+ speedY;
													dx = newDx;
												} else if (side < -boundary) {
													int over = -(side + boundary);
													int newDx = (int) ((long) over * ny + 8192L >> 14) + dx;
													newDy = dy - (int) ((long) over * nx + 8192L >> 14);
													speedX = ((int) (((long) (newDx - dx) << 14 << 1) / dt + 1L) >> 1)
															+ speedX;
													speedY = ((int) (((long) (newDy - dy) << 14 << 1) / dt + 1L) >> 1)
															+ speedY;
													dx = newDx;
												} else {
													newDy = dy;
												}
											}
											// Without a clamp, chargeLevel is limited so that over
											// segDist heading does not pass minus the square root
											// of ballRadiusSq less the squared gap to
											// pocketRadius; a negative limit stops it.
											if (!clamped) {
												int gap = SpriteSheet.pocketRadius - dist;
												int rest = SpriteSheet.ballRadiusSq - (int) ((long) gap * gap + 8192L >> 14);
												if (rest <= 0) {
													rest = 0;
												}
												int limit = (int) (((long) (-Motion.sqrt(rest) - heading) << 14 << 1)
														/ segDist + 1L) >> 1;
												int charge;
												if (limit < 0) {
													charge = 0;
												} else {
													charge = chargeLevel + (int) ((long) maxAccel * segDist + 8192L >> 14);
													if (charge >= limit) {
														charge = limit;
													}
												}
												chargeLevel = charge;
											}
											dy = newDy;
										}
										cliffSet = true;
									}
									// heading advances by its rate over the sub-step.
									heading += (int) ((long) segDist * chargeLevel + 8192L >> 14);
								}
								// Bounce at the circle: an outward radial velocity is reflected
								// and both components halved by dampA.
								if (cliffSet) {
									int r = (int) (536870912L / dist + 1L) >> 1;
									int px = (int) ((long) dx * r + 8192L >> 14);
									int py = (int) ((long) dy * r + 8192L >> 14);
									int dott = (int) ((long) speedX * px + 8192L >> 14)
											+ (int) ((long) speedY * py + 8192L >> 14);
									if (dott > 0) {
										int reflected = speedX - (int) ((long) dott * px + 8192L >> 14) * 2;
										speedX = (int) ((long) dampA * reflected + 8192L >> 14);
										speedY = (int) ((long) (speedY - (int) ((long) dott * py + 8192L >> 14) * 2)
												* dampA + 8192L >> 14);
									}
								}
								// Turn: the velocity gets a kick along n from chargeLevel,
								// chargeLevel reverses at a third of its size, and once under
								// stopEpsilon the bounce ends with heading at tightRadius.
								if (turn) {
									int kick = (int) ((long) (int) ((long) chargeLevel * ratioA + 8192L >> 14) * gainA
											+ 8192L >> 14);
									speedX += (int) ((long) kick * nx + 8192L >> 14);
									speedY = (int) ((long) kick * ny + 8192L >> 14) + speedY;
									chargeLevel = -(int) ((long) chargeLevel * ratioA + 8192L >> 14);
									int mag = chargeLevel;
									if (mag < 0) {
										mag = -mag;
									}
									if (mag < stopEpsilon) {
										chargeLevel = 0;
										heading = tightRadius;
										chasing = false;
									}
								}
							}
							// Offsets are relative to the pocket until here.
							posX = attachedTo.posX + dx;
							posY = attachedTo.posY + dy;
						}
					}
				} else if (speed == 0 && force[0] == 0 && force[1] == 0) {

					if (state == 0) {
						state = groupId > 8 ? (VectorMath.random() & 3) + 5 : 5;
					} else if (this == Game.cueBall && state != 5) {
						state = 5;
					}
				} else if (state != 0) {
					state = 0;
				}
			}
			// World to screen: scales by 7373/16384 and drops 14 fraction bits with rounding, so
			// posX of 100 << 14 gives 45 plus screenOffsetX; y is negated and shifted by -5.
			screenX = ((int) (posX * 7373L + 8192L >> 14) + 8192 >> 14) + Game.screenOffsetX;
			screenY = -((int) (posY * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
		} else if (groupId == 27) {
			screenX = ((int) (posX * 7373L + 8192L >> 14) + 8192 >> 14) + Game.screenOffsetX;
			screenY = -((int) (posY * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
		} else if (groupId == 28) {
			// Counts the hit timer down by the frame time, stopping at 0.
			if (timer > Motion.frameTime) {
				timer = (timer - Motion.frameTime);
			} else {
				timer = 0;
			}
			screenX = ((int) (posX * 7373L + 8192L >> 14) + 8192 >> 14) + Game.screenOffsetX;
			screenY = -((int) (posY * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
		} else if (groupId == 25) {
			screenX = ((int) (posX * 7373L + 8192L >> 14) + 8192 >> 14) + Game.screenOffsetX;
			screenY = -((int) (posY * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
		} else if (groupId == 66) {
			// Cursor: state 0 snaps to cursorBody and moves to state 1; in state 1 the screen
			// position closes a third of its gap each frame by moving cursorBody, and once the gap
			// is gone cursorBody travels toward boundsA at cursorSpeed per frame time, snapping
			// and setting cursorArrived when within reach.
			switch (state) {
			case 0:
				screenX = ((int) (Game.cursorBody.posX * 7373L + 8192L >> 14) + 8192 >> 14) + Game.screenOffsetX;
				screenY = -((int) (Game.cursorBody.posY * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
				state = 1;
				break;
			case 1:
				if (!Game.cursorArrived) {
					// ease the cursor towards its target
					int stepX = (((int) (Game.cursorBody.posX * 7373L + 8192L >> 14) + 8192 >> 14)
							+ Game.screenOffsetX - screenX) / 3;
					int stepY = (-((int) (7373L * Game.cursorBody.posY + 8192L >> 14) + 8192 >> 14) - 82 + 77
							- screenY) / 3;
					SpecialTile cursor = Game.cursorBody;
					int targetX = cursor.screenX + stepX;
					// 36408 undoes the 7373 scale, since 36408 times 7373 is close to 2^28.
					int worldX = (int) (36408L * (targetX - Game.screenOffsetX << 14) + 8192L >> 14);
					int targetY = Game.cursorBody.screenY + stepY;
					cursor.setPosition(worldX, -(int) ((targetY - 77 + 82 << 14) * 36408L + 8192L >> 14));
					if (Game.cursorBody != null) {
						if (stepX == 0 && stepY == 0) {
							int gx = Game.cursorBody.boundsA[0] - Game.cursorBody.posX;
							int gy = Game.cursorBody.boundsA[1] - Game.cursorBody.posY;
							int h = Motion.length(gx, gy);
							int reach = SpriteSheet.cursorSpeed * Motion.frameTime;
							if (h <= reach) {
								SpecialTile target = Game.cursorBody;
								target.setPosition(target.boundsA[0], Game.cursorBody.boundsA[1]);
								Game.cursorArrived = true;
							} else {
								// ratio is reach over h in 14 bits, so the move covers exactly
								// reach: reach 2 against h 8 gives a quarter of the offset.
								int ratio = (int) (((long) reach << 14 << 1) / h + 1L) >> 1;
								Game.cursorBody.move((int) ((long) gx * ratio + 8192L >> 14),
										(int) ((long) ratio * gy + 8192L >> 14));
							}
						}
						screenX = ((int) (Game.cursorBody.posX * 7373L + 8192L >> 14) + 8192 >> 14)
								+ Game.screenOffsetX;
						screenY = -((int) (Game.cursorBody.posY * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
					}
					break;
				}
				screenX = ((int) (Game.cursorBody.posX * 7373L + 8192L >> 14) + 8192 >> 14) + Game.screenOffsetX;
				screenY = -((int) (Game.cursorBody.posY * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
				break;
			default:
				break;
			}
		} else if (kind == 512) {
			// Cue states: 3 adds 3.0 to cueDistance each frame, 5 sets it from shot power, 8
			// shrinks it at cueSpeed per second down to one radius then goes to 9, 9 grows it to
			// 1.5 times the full distance and waits out cooldown before state 4, and 10 retreats
			// once and goes to 11.
			switch (state) {
			case 3:
				Game.cueDistance = Game.cueDistance + 49152;
				break;
			case 5:
				Game.cueDistance = Game.shotPower * 20 + SpriteSheet.cueBaseDistance;
				break;
			case 8:
				if ((Game.cueDistance -= Motion.frameTime * SpriteSheet.cueSpeed / 1000) < SpriteSheet.ballRadius) {
					Game.cueDistance = SpriteSheet.ballRadius;
					state = 9;
				}
				break;
			case 9: {
				int pulled = Game.cueDistance += Motion.frameTime * SpriteSheet.cueSpeed / 1000;
				int full = Game.shotPower * 20 + SpriteSheet.cueBaseDistance;
				if (pulled >= (int) (full * 24576L + 8192L >> 14)) {
					cooldown -= Motion.frameTime;
					int fullAgain = Game.shotPower * 20 + SpriteSheet.cueBaseDistance;
					Game.cueDistance = (int) (fullAgain * 24576L + 8192L >> 14);
					if (cooldown <= 0) {
						state = 4;
					}
				}
				break;
			}
			case 10:
				Game.cueRetreat -= Game.cueRetreatStep;
				state = 11;
				break;
			default:
				break;
			}
			// The cue sits cueDistance behind the cue ball against the aim: a direction from the
			// sines of the aim angle and of quarterTurn minus it, normalised and scaled by
			// -cueDistance.
			if (state != 10 && state != 11) {
				// place the cue behind the cue ball along the aim direction
				int sin = Motion.sin(Game.aimAngle);
				int angle = Game.aimAngle;
				int[] result = VectorMath.newVector(sin, Motion.sin(Motion.quarterTurn - angle));
				VectorMath.normalize(result);
				VectorMath.scale(result, -Game.cueDistance);
				int x = Game.cueBall.posX + result[0];
				screenX = ((int) (7373L * x + 8192L >> 14) + 8192 >> 14) + Game.screenOffsetX;
				int y = result[1] + Game.cueBall.posY;
				screenY = -((int) (y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
			}
		}
	}

	/**
	 * Recursive teardown: a body releases the rest of its list through next, its shadow, and the
	 * pocket in attachedTo with that pocket's own list; the static heads keep their values, and
	 * recursion depth grows with list length.
	 */
	final void release() {
		if (next != null) {
			next.release();
			next = null;
		}
		if (shadow != null) {
			shadow.release();
			shadow = null;
		}
		this.ownerRef = null;
		this.velocity = null;
		this.displacement = null;
		this.force = null;
		if (attachedTo != null) {
			attachedTo.release();
			attachedTo = null;
		}
		this.boundsA = null;
		this.boundsB = null;

		this.goal = null;
		this.shape = null;
	}

	final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Relative move; the cursor easing uses it to step cursorBody toward boundsA.
	 */
	final void move(int x, int y) /* deplacements */
	{
		posX += x;
		posY += y;
	}

}
