/*
 * Finds a shortest grid path with A* over cells numbered y * width + x, and every array is indexed
 * by that cell number. findPath expands the cheapest cell from an open list that addToOpen keeps
 * sorted by g + h as a doubly linked list through openNext and openPrev, and removeFromOpen
 * unlinks it again. Closed cells are marked by setting gCost and hCost to -1, blocked cells by any
 * terrainFlags bit shared with blockMask. The result is read back through pathLength, getX and
 * getY, and the arrays, sizes and costs must be assigned before findPath since the constructor
 * sets none of them.
 */
package com.solsatra.android.GloftEA91.MCGheroofsparta;

final class PathFinder {
    short[] openNext;
    short[] openPrev;
    /**
     * Cell with the lowest g + h, or -1 when the open list is empty.
     */
    int openHead;
    
    int scratch;
    
    /**
     * Index of the last path entry, the start cell, or -1 when the goal cannot be reached.
     */
    int pathLength;
    short[] hCost;
    short[] gCost;
    byte[] terrainFlags;
    int blockMask;
    int width;
    int height;
    short[] cameFrom;
    int diagonalCost;
    int straightCost;
    short[] path;
    /**
     * Pairs of dx, dy: the first four are straight moves (0,-1), (0,1), (-1,0), (1,0) and the last
     * four diagonals; neighborCount selects how many pairs are tried.
     */
    private static int[] neighborOffsets = {
        0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1};
    int neighborCount;

    public PathFinder() {
       
    }
    
    /**
     * Unlinks a cell and resets both links to -1, which findPath treats as not open unless the
     * cell is openHead.
     */
    private void removeFromOpen(int node) {
        if(this.openNext[node] != -1)
            this.openPrev[this.openNext[node]] = this.openPrev[node];
        if(this.openHead == node)
            this.openHead = this.openNext[node];
        else
        if(this.openPrev[node] != -1)
            this.openNext[this.openPrev[node]] = this.openNext[node];
        this.openPrev[node] = -1;
        this.openNext[node] = -1;
    }

    // Inserts the node into the open list, kept sorted by g + h
    private void addToOpen(int node) {
        // The cell goes before the first entry with a strictly larger g + h, so among equal totals
        // earlier entries are expanded first; if none is larger it is appended.
        if(this.openHead != -1) {
            int fValue = this.gCost[node] + this.hCost[node];
            for(int position = this.openHead; position != -1; position = this.openNext[position]) {
                if(fValue < this.gCost[position] + this.hCost[position]) {
                    if(this.openPrev[position] == -1)
                        this.openHead = node;
                    else
                        this.openNext[this.openPrev[position]] = (short)node;
                    this.openPrev[node] = this.openPrev[position];
                    this.openNext[node] = (short)position;
                    this.openPrev[position] = (short)node;
                    return;
                }

                 if(this.openNext[position] == -1) {
                    this.openNext[position] = (short)node;
                    this.openPrev[node] = (short)position;
                    return;
                }
            }
            
        } else {
            this.openHead = node;
        }
    }

    /**
     * Entries run from the goal at index 0 back to the start at pathLength.
     */
    public final int getX(int i) {
        return this.path[i] % this.width;
    }

    public final int getY(int i) {
        return this.path[i] / this.width;
    }

    public final void findPath(int startX, int startY, int flags, int endX, int endY) {
        // Only the first GameConfig.frameDelayMs cells are reset, so every array needs at least
        // that many entries.
        for(int i = 0; i < GameConfig.frameDelayMs; i++) {
            this.cameFrom[i] = -1;
            this.openPrev[i] = -1;
            this.openNext[i] = -1;
            this.gCost[i] = 0;
            this.hCost[i] = 0;
        }

        this.openHead = -1;
        for(int i = 0; i < GameConfig.frameDelayMs; i++)
            this.path[i] = 0;

        // The start cell is expanded without being in the open list; each later turn takes
        // openHead, so the loop ends when the goal is popped or the list empties.
        int currentIndex = startY * this.width + startX;
        for(; currentIndex != -1; currentIndex = this.openHead) {
            removeFromOpen(currentIndex);
            int currentG = this.gCost[currentIndex];
            // -1 marks the cell closed so later neighbours skip it.
            this.gCost[currentIndex] = -1;
            this.hCost[currentIndex] = -1;
            int cx = currentIndex % this.width;
            int cy = currentIndex / this.width;
            if(cx == endX && cy == endY)
                break;
            for(int neighbor = 0; neighbor < this.neighborCount; neighbor++) {
                int nx = neighborOffsets[neighbor << 1];
                int ny = neighborOffsets[(neighbor << 1) + 1];
                int moveCost = nx == 0 || ny == 0 ? this.straightCost : this.diagonalCost;
                nx += cx;
                ny += cy;
                if(nx < 0 || nx >= this.width || ny < 0 || ny >= this.height)
                    continue;

                // A diagonal step is refused if either orthogonal cell beside it is blocked, so
                // paths never cut a blocked corner.
                if(neighbor >= 4) {
                    boolean blocked = false;
                    if(neighbor == 4)
                        blocked = (this.terrainFlags[currentIndex - 1] & this.blockMask) != 0 || (this.terrainFlags[currentIndex - this.width] & this.blockMask) != 0;
                    else if(neighbor == 5)
                        blocked = (this.terrainFlags[currentIndex + 1] & this.blockMask) != 0 || (this.terrainFlags[currentIndex - this.width] & this.blockMask) != 0;
                    else if(neighbor == 6)
                        blocked = (this.terrainFlags[currentIndex - 1] & this.blockMask) != 0 || (this.terrainFlags[this.width + currentIndex] & this.blockMask) != 0;
                    else
                        blocked = (this.terrainFlags[currentIndex + 1] & this.blockMask) != 0 || (this.terrainFlags[this.width + currentIndex] & this.blockMask) != 0;
                    if(blocked)
                        continue;
                }

                int nIndex = ny * this.width + nx;
                if((this.terrainFlags[ny * this.width + nx] & this.blockMask) != 0 || this.gCost[nIndex] == -1)
                    continue;
                int tentativeG = currentG + moveCost;
                int dx = Math.abs(nx - endX);
                int dy = Math.abs(ny - endY);
                // Octile distance: with diagonalCost 14, straightCost 10, dx 5 and dy 2 it is 14 *
                // 2 + 10 * 3 = 58.
                int tentativeH = dx > dy ? this.diagonalCost * dy + ((dx - dy) * this.straightCost) : this.diagonalCost * dx + ((dy - dx) * this.straightCost);
                 // A cell with no links that is not the head is not yet open, so it is added with
                 // this parent.
                 if(this.openPrev[nIndex] == -1 && this.openNext[nIndex] == -1 && this.openHead != nIndex) {
                    this.cameFrom[nIndex] = (short)currentIndex;
                    this.gCost[nIndex] = (short)tentativeG;
                    this.hCost[nIndex] = (short)tentativeH;
                    addToOpen(nIndex);
                    continue;
                }
                // An open cell reached more cheaply keeps its h, takes the new parent and g, and
                // is re-inserted to stay in order.
                if(this.gCost[nIndex] > tentativeG) {
                    this.cameFrom[nIndex] = (short)currentIndex;
                    this.gCost[nIndex] = (short)tentativeG;
                    removeFromOpen(nIndex);
                    addToOpen(nIndex);
                }
            }

            if(this.openHead == -1)
                continue;
            int nextX = this.openHead % this.width;
            int nextY = this.openHead / this.width;
            int prevX = this.cameFrom[this.openHead] % this.width;
            int prevY = this.cameFrom[this.openHead] / this.width;
            if(nextX != prevX) {
                if(nextX > prevX);
            } else if(nextY <= prevY);
        }

         // -1 here means the open list emptied before the goal was popped.
         if(currentIndex == -1) {
            this.pathLength = -1;
        } else {
            // Walks cameFrom from the goal to the start, whose parent is -1; subtracting one makes
            // pathLength the start's index, so 0 means start and goal coincide.
            for(this.pathLength = 0; currentIndex != -1; currentIndex = this.cameFrom[currentIndex])
                this.path[this.pathLength++] = (short)currentIndex;
            this.pathLength--;
        }
    }
}
