/*
 * Finds a route across a tile grid with an A* style search. init sizes the per-tile arrays and
 * takes the blocking map. findPath resets those arrays and grows the search from the start through
 * a cost-sorted open list linked through parentIndex and nextIndex. Expanded tiles are marked
 * closed with gCost -1, and on reaching the goal the search follows cameFrom back into pathBuffer.
 * getPathX, getPathY and the two setters then read or edit that buffer as x and y. The per-tile
 * arrays are static, so every instance shares them and the last init decides their size.
 */
package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

final class TilePathFinder
{
    public static short[] gCost;
    public static short[] hCost;
    /**
     * Tile each tile was reached from. The start keeps -1, which ends the traced path.
     */
    public static short[] cameFrom;
    /**
     * Previous entry in the open list, or -1 at the head. This is a list link, not the path
     * parent.
     */
    public static short[] parentIndex;
    public static short[] nextIndex;
    /**
     * Pairs of dx, dy. The four straight moves come first, then the four diagonals in the order
     * (-1,-1), (1,-1), (-1,1), (1,1). findPath's corner checks depend on this order.
     */
    public static int[] NEIGHBOR_OFFSETS;
    public static int maxNodes;
    public static int maxOpen;
    public static int growStep;
    /**
     * Steps in the last found path, or -1 when no path was found or no search has run.
     */
    int pathLength;
    private int openHead;
    private int straightCost;
    private int diagonalCost;
    private int neighborCount;
    private int mapWidth;
    private int mapHeight;
    /**
     * A tile whose map byte has either low bit set (mask 3) is blocked.
     */
    private int blockMask;
    private short[] pathBuffer;
    private byte[] blockedMap;

    public TilePathFinder() {
    }

    /**
     * Unlinks node from the open list and resets its links to -1, so a later check reads it as
     * not queued. An out-of-range node is ignored.
     */
    private void removeFromOpen(final int node) {
        if (node < 0 || node >= TilePathFinder.nextIndex.length) {
            return;
        }
        if (TilePathFinder.nextIndex[node] != -1) {
            TilePathFinder.parentIndex[TilePathFinder.nextIndex[node]] = TilePathFinder.parentIndex[node];
        }
        if (this.openHead == node) {
            this.openHead = TilePathFinder.nextIndex[node];
        }
        else if (TilePathFinder.parentIndex[node] != -1) {
            TilePathFinder.nextIndex[TilePathFinder.parentIndex[node]] = TilePathFinder.nextIndex[node];
        }
        TilePathFinder.parentIndex[node] = -1;
        TilePathFinder.nextIndex[node] = -1;
    }
    
    /**
     * Copies the old entries into a new array. size must be at least the current length or the
     * copy runs past its end.
     */
    private void growPathBuffer(final int size) {
        final short[] pathBuffer = new short[size];
        for (int i = 0; i < this.pathBuffer.length; ++i) {
            pathBuffer[i] = this.pathBuffer[i];
        }
        this.pathBuffer = null;
        this.pathBuffer = pathBuffer;
    }
    
    // The open list is a doubly linked list kept sorted by total cost.
    private void addToOpen(final int node) {
        if (this.openHead != -1) {
            final int cost = TilePathFinder.gCost[node] + TilePathFinder.hCost[node];
            // Inserts before the first node with a strictly higher g + h, so equal costs keep
            // arrival order. With none higher, node goes to the tail. node must not already be linked.
            for (int i = this.openHead; i != -1; i = TilePathFinder.nextIndex[i]) {
                if (cost < TilePathFinder.gCost[i] + TilePathFinder.hCost[i]) {
                    if (TilePathFinder.parentIndex[i] == -1) {
                        this.openHead = node;
                    }
                    else {
                        TilePathFinder.nextIndex[TilePathFinder.parentIndex[i]] = (short)node;
                    }
                    TilePathFinder.parentIndex[node] = TilePathFinder.parentIndex[i];
                    TilePathFinder.nextIndex[node] = (short)i;
                    TilePathFinder.parentIndex[i] = (short)node;
                    break;
                }
                if (TilePathFinder.nextIndex[i] == -1) {
                    TilePathFinder.nextIndex[i] = (short)node;
                    TilePathFinder.parentIndex[node] = (short)i;
                    break;
                }
            }
        }
        else {
            // An empty list makes node the head; its links must already be -1.
            this.openHead = node;
        }
    }
    
    private int toIndex(final int x, final int y) {
        return this.mapWidth * y + x;
    }
    
    /**
     * Both costs are 10, so a diagonal step costs the same as a straight one. neighborCount is 10
     * * 8 / 10 = 8, so every offset is used. Tile indices and costs are stored as shorts, so width
     * * height must stay within 32767.
     */
    public final void init(final int mapWidth, final int mapHeight, final byte[] blockedMap) {
        this.mapWidth = mapWidth;
        TilePathFinder.maxNodes = this.mapWidth * (this.mapHeight = mapHeight);
        this.blockedMap = blockedMap;
        this.blockMask = 3;
        this.neighborCount = (this.diagonalCost = (this.straightCost = 10)) * 8 / 10;
        TilePathFinder.cameFrom = new short[TilePathFinder.maxNodes];
        TilePathFinder.parentIndex = new short[TilePathFinder.maxNodes];
        TilePathFinder.nextIndex = new short[TilePathFinder.maxNodes];
        TilePathFinder.gCost = new short[TilePathFinder.maxNodes];
        TilePathFinder.hCost = new short[TilePathFinder.maxNodes];
        this.openHead = -1;
        this.pathBuffer = new short[TilePathFinder.maxOpen];
        this.pathLength = -1;
    }
    
    /**
     * Path entries are tile indices: with a width of 20, entry 45 gives x 5 and y 2. Reading past
     * the buffer grows it, and new entries are 0, which is tile (0, 0).
     */
    public final int getPathX(final int step) {
        if (step >= this.pathBuffer.length) {
            this.growPathBuffer(TilePathFinder.growStep + step);
        }
        return this.pathBuffer[step] % this.mapWidth;
    }
    
    public final int getPathY(final int step) {
        if (step >= this.pathBuffer.length) {
            this.growPathBuffer(TilePathFinder.growStep + step);
        }
        return this.pathBuffer[step] / this.mapWidth;
    }
    
    /**
     * Keeps the step's y and replaces its x: with width 20, entry 45 with x 7 becomes 47.
     */
    public final void setPathX(final int step, final int x) {
        if (step >= this.pathBuffer.length) {
            this.growPathBuffer(TilePathFinder.growStep + step);
        }
        this.pathBuffer[step] = (short)this.toIndex(x, this.getPathY(step));
    }
    
    public final void setPathY(final int step, final int y) {
        if (step >= this.pathBuffer.length) {
            this.growPathBuffer(TilePathFinder.growStep + step);
        }
        this.pathBuffer[step] = (short)this.toIndex(this.getPathX(step), y);
    }
    
    /**
     * Searches from (startX, startY) to (goalX, goalY). On success, pathBuffer holds tile indices
     * from the goal back to the start.
     */
    public final void findPath(final int startX, final int startY, final int goalX, final int goalY) {
        // Every tile is reset on each call, so the setup cost grows with the map, not with the
        // route.
        for (int i = 0; i < TilePathFinder.maxNodes; ++i) {
            TilePathFinder.cameFrom[i] = -1;
            TilePathFinder.parentIndex[i] = -1;
            TilePathFinder.nextIndex[i] = -1;
            TilePathFinder.gCost[i] = 0;
            TilePathFinder.hCost[i] = 0;
        }
        this.openHead = -1;
        for (int j = 0; j < this.pathBuffer.length; ++j) {
            this.pathBuffer[j] = 0;
        }
        int index = this.toIndex(startX, startY);
        while (index != -1) {
            this.removeFromOpen(index);
            // The start tile is taken first with cost 0. Each tile taken is closed by setting both
            // costs to -1, after its g cost is saved for its neighbours.
            final int closedCost = TilePathFinder.gCost[index];
            TilePathFinder.gCost[index] = -1;
            TilePathFinder.hCost[index] = -1;
            final int x = index % this.mapWidth;
            final int y = index / this.mapWidth;
            // Reaching the goal leaves index on it, which marks success below.
            if (x == goalX && y == goalY) {
                break;
            }
            for (int k = 0; k < this.neighborCount; ++k) {
                final int dx = TilePathFinder.NEIGHBOR_OFFSETS[k << 1];
                final int dy = TilePathFinder.NEIGHBOR_OFFSETS[(k << 1) + 1];
                final int stepCost = (dx == 0 || dy == 0) ? this.straightCost : this.diagonalCost;
                final int nextX = dx + x;
                final int nextY = dy + y;
                if (nextX >= 0 && nextX < this.mapWidth && nextY >= 0 && nextY < this.mapHeight) {
                    // Diagonal moves need both adjacent orthogonal tiles to be free.
                    if (k < 4 || (k == 4 && (this.blockedMap[index - 1] & this.blockMask) == 0 && (this.blockedMap[index - this.mapWidth] & this.blockMask) == 0) || (k == 5 && (this.blockedMap[index + 1] & this.blockMask) == 0 && (this.blockedMap[index - this.mapWidth] & this.blockMask) == 0) || (k == 6 && (this.blockedMap[index - 1] & this.blockMask) == 0 && (this.blockedMap[this.mapWidth + index] & this.blockMask) == 0) || (k == 7 && (this.blockedMap[index + 1] & this.blockMask) == 0 && (this.blockedMap[this.mapWidth + index] & this.blockMask) == 0)) {
                        final int neighbor = this.toIndex(nextX, nextY);
                        // Skips blocked tiles and closed ones, whose gCost is -1.
                        if ((this.blockedMap[this.toIndex(nextX, nextY)] & this.blockMask) == 0x0 && TilePathFinder.gCost[neighbor] != -1) {
                            final int pathCost = closedCost + stepCost;
                            final int abs = Math.abs(nextX - goalX);
                            final int abs2 = Math.abs(nextY - goalY);
                            int estimate;
                            // Estimate to the goal: diagonal moves along the shorter axis plus
                            // straight moves for the rest. With both costs 10, dx 3 and dy 1 give
                            // 10 + 2 * 10 = 30.
                            if (abs > abs2) {
                                estimate = this.diagonalCost * abs2 + (abs - abs2) * this.straightCost;
                            }
                            else {
                                estimate = this.diagonalCost * abs + (abs2 - abs) * this.straightCost;
                            }
                            // A tile with both links -1 that is not the head is not queued, so it
                            // is opened with fresh costs. A lone head also has both links -1,
                            // which is why the head is checked too.
                            if (TilePathFinder.parentIndex[neighbor] == -1 && TilePathFinder.nextIndex[neighbor] == -1 && this.openHead != neighbor) {
                                TilePathFinder.cameFrom[neighbor] = (short)index;
                                TilePathFinder.gCost[neighbor] = (short)pathCost;
                                TilePathFinder.hCost[neighbor] = (short)estimate;
                                this.addToOpen(neighbor);
                            }
                            else if (TilePathFinder.gCost[neighbor] > pathCost) {
                                TilePathFinder.cameFrom[neighbor] = (short)index;
                                TilePathFinder.gCost[neighbor] = (short)pathCost;
                                this.removeFromOpen(neighbor);
                                this.addToOpen(neighbor);
                            }
                        }
                    }
                }
            }
            // The next tile is the list head, the cheapest open one. An empty list leaves -1 and
            // ends the search.
            if ((index = this.openHead) != -1 && (index % this.mapWidth == TilePathFinder.cameFrom[index] % this.mapWidth || (index % this.mapWidth > TilePathFinder.cameFrom[index] % this.mapWidth && index / this.mapWidth <= TilePathFinder.cameFrom[index] / this.mapWidth))) {}
        }
        // -1 means the open list ran out before the goal was taken.
        if (index == -1) {
            this.pathLength = -1;
        }
        else {
            // Writes the goal first and the start last. A start next to the goal gives [goal,
            // start] and pathLength 1; a start equal to the goal gives pathLength 0.
            int length = 0;
            while (index != -1) {
                if (this.pathBuffer.length <= length) {
                    this.growPathBuffer(length + TilePathFinder.growStep);
                }
                this.pathBuffer[length++] = (short)index;
                index = TilePathFinder.cameFrom[index];
            }
            this.pathLength = length - 1;
        }
    }
    
    static {
        // init replaces maxNodes. maxOpen is the starting pathBuffer size, and growStep is the
        // extra room added whenever the buffer grows.
        TilePathFinder.NEIGHBOR_OFFSETS = new int[] { 0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1 };
        TilePathFinder.maxNodes = 1000;
        TilePathFinder.maxOpen = 100;
        TilePathFinder.growStep = 10;
    }
}
