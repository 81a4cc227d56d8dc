/*
 * An A* search runs over a row-major grid of tile bytes with eight neighbour directions. init
 * sizes the static per-node arrays and must run before findPath. findPath grows an open list that
 * is a doubly linked list kept sorted by g+h, and marks expanded nodes closed by setting g to -1.
 * The finished path is stored from the goal back to the start, and getX/getY/setX/setY read and
 * write its entries as x,y cells.
 */
package com.solsatra.android.GloftEA91.MCGmiaminights2;

final class PathFinder {
    /**
     * The per-node arrays are static, so every instance shares them, sized by the most recent
     * init.
     */
    public static short[] parentIndex;
    public static short[] prevSibling;
    public static short[] nextSibling;
    public static short[] gCost;
    public static short[] hCost;
    /**
     * These are dx,dy pairs: directions 0-3 are straight, and 4-7 are the diagonals (-1,-1),
     * (1,-1), (-1,1) and (1,1).
     */
    private static int[] neighborOffsets = {
        0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1
    };
    public static int nodeCount = 1000;
    /**
     * Lowest-f node in the open list, or -1 when the list is empty.
     */
    private int openHead;
    private int width;
    private int height;
    private byte[] grid;
    private int blockMask;
    private int costMask;
    private int straightCost;
    private int diagonalCost;
    private int heuristicScale;
    private int neighborCount;
    private short[] path;
    int pathLength;

    public PathFinder() {}

    /**
     * Unlinks a node and clears both of its links. That makes "no links and not head" the test for
     * "not in the open list".
     */
    private void removeOpen(int index) {
        if (index >= nextSibling.length) return;
        if (nextSibling[index] != -1) {
            prevSibling[nextSibling[index]] = prevSibling[index];
        }
        if (openHead == index) {
            openHead = nextSibling[index];
        } else if (prevSibling[index] != -1) {
            nextSibling[prevSibling[index]] = nextSibling[index];
        }
        prevSibling[index] = -1;
        nextSibling[index] = -1;
    }

    /**
     * Insertion sort by f=g+h. A new node goes before the first entry with a larger f, so it lands
     * after entries with an equal f; inserting f=40 into 30,40,50 gives 30,40,40,50.
     */
    private void addOpen(int index) {
        if (openHead != -1) {
            int fScore = gCost[index] + hCost[index];
            for (int current = openHead; current != -1; current = nextSibling[current]) {
                if (fScore >= gCost[current] + hCost[current]) {
                    if (nextSibling[current] == -1) {
                        nextSibling[current] = (short)index;
                        prevSibling[index] = (short)current;
                        return;
                    }
                } else {
                    if (prevSibling[current] == -1) {
                        openHead = index;
                    } else {
                        nextSibling[prevSibling[current]] = (short)index;
                    }
                    prevSibling[index] = prevSibling[current];
                    nextSibling[index] = (short)current;
                    prevSibling[current] = (short)index;
                    return;
                }
            }
        } else {
            openHead = index;
        }
    }

    /**
     * Straight steps cost 10, and the diagonal cost comes from the caller. Node indices and costs
     * are stored as shorts, so they must stay within 32767.
     */
    public final void init(int width, int height, byte[] tileData, int diagonalPenalty, int stoppedFlag, int costFlag) {
        nodeCount = width * height;
        this.width = width;
        this.height = height;
        grid = tileData;
        blockMask = stoppedFlag;
        costMask = costFlag;
        straightCost = 10;
        diagonalCost = diagonalPenalty;
        heuristicScale = 0;
        neighborCount = 8;
        parentIndex = new short[nodeCount];
        prevSibling = new short[nodeCount];
        nextSibling = new short[nodeCount];
        gCost = new short[nodeCount];
        hCost = new short[nodeCount];
        openHead = -1;
        path = new short[nodeCount];
        pathLength = -1;
    }

    public final int getX(int pathIndex) {
        // Path entries are y*width+x; with width 20, entry 45 gives x=5 and y=2.
        return path[pathIndex] % width;
    }

    public final int getY(int pathIndex) {
        return path[pathIndex] / width;
    }

    public final void findPath(int startX, int startY, int mode, int targetX, int targetY) {
        // Every call clears all per-node arrays. The start node is expanded straight away without
        // ever entering the open list.
        for (int i = 0; i < nodeCount; i++) {
            parentIndex[i] = -1;
            prevSibling[i] = -1;
            nextSibling[i] = -1;
            gCost[i] = 0;
            hCost[i] = 0;
        }
        openHead = -1;
        for (int i = 0; i < nodeCount; i++) {
            path[i] = 0;
        }

        int startNode = startY * width + startX;
        int currentNode = startNode;

        while (true) {
            if (currentNode == -1) break;
            removeOpen(currentNode);
            int currentG = gCost[currentNode];
            // A g of -1 marks the node closed, and the neighbour loop skips closed nodes.
            gCost[currentNode] = -1;
            hCost[currentNode] = -1;
            int cx = currentNode % width;
            int cy = currentNode / width;

            // Reaching the target ends the search with currentNode on the target.
            if (cx == targetX && cy == targetY) break;

            for (int dir = 0; dir < neighborCount; dir++) {
                int dx = neighborOffsets[dir << 1];
                int dy = neighborOffsets[(dir << 1) + 1];
                int moveCost = (dx != 0 && dy != 0) ? diagonalCost : straightCost;
                int nx = cx + dx;
                int ny = cy + dy;

                if (nx >= 0 && nx < width && ny >= 0 && ny < height) {
                    int neighborIndex = ny * width + nx;
                    // A diagonal move is skipped when either of the two orthogonal cells it passes
                    // is blocked, so paths never cut corners.
                    if (dir >= 4 && (dir == 4 && ((grid[currentNode - 1] & blockMask) != 0 || (grid[currentNode - width] & blockMask) != 0))) {
                        continue;
                    }
                    if (dir >= 5 && (dir == 5 && ((grid[currentNode + 1] & blockMask) != 0 || (grid[currentNode - width] & blockMask) != 0))) {
                        continue;
                    }
                    if (dir >= 6 && (dir == 6 && ((grid[currentNode - 1] & blockMask) != 0 || (grid[currentNode + width] & blockMask) != 0))) {
                        continue;
                    }
                    if (dir >= 7 && (dir == 7 && ((grid[currentNode + 1] & blockMask) != 0 || (grid[currentNode + width] & blockMask) != 0))) {
                        continue;
                    }

                    int cellValue = grid[neighborIndex];
                    if ((cellValue & blockMask) == 0) {
                        // Entering a cell adds its costMask bits to the step cost.
                        int extraCost = cellValue & costMask;
                        if (gCost[neighborIndex] != -1) {
                            int newG = currentG + moveCost + extraCost;
                            int dxT = Math.abs(nx - targetX);
                            int dyT = Math.abs(ny - targetY);
                            int h;
                            // Octile distance: diagonal steps cover the shorter axis and straight
                            // steps cover the rest, so dx=5, dy=2 with a diagonal cost of 14 gives
                            // 14*2+10*3=58.
                            if (dxT > dyT) {
                                h = diagonalCost * dyT + straightCost * (dxT - dyT);
                            } else {
                                h = diagonalCost * dxT + straightCost * (dyT - dxT);
                            }

                            // A node is in the open list if it has a link or is the head.
                            if (prevSibling[neighborIndex] != -1 || nextSibling[neighborIndex] != -1 || openHead == neighborIndex) {
                                // A cheaper route replaces the parent and g but keeps h, then
                                // moves the node to its new sorted position.
                                if (gCost[neighborIndex] > newG) {
                                    parentIndex[neighborIndex] = (short)currentNode;
                                    gCost[neighborIndex] = (short)newG;
                                    removeOpen(neighborIndex);
                                    addOpen(neighborIndex);
                                }
                            } else {
                                parentIndex[neighborIndex] = (short)currentNode;
                                gCost[neighborIndex] = (short)newG;
                                hCost[neighborIndex] = (short)h;
                                addOpen(neighborIndex);
                            }
                        }
                    }
                }
            }

            // The head has the lowest f, so it is expanded next.
            currentNode = openHead;
            // these comparisons have no effect on the search
            if (currentNode != -1 &&
                (currentNode % width != parentIndex[currentNode] % width) &&
                currentNode % width > parentIndex[currentNode] % width) {
            }
            if (currentNode % width != -1 &&
                currentNode / width != -1 &&
                currentNode / width > parentIndex[currentNode] / width) {
            }
        }

        if (currentNode == -1) {
            // -1 means the open list ran out before the target was reached.
            pathLength = -1;
        } else {
            pathLength = 0;
            // The walk goes from the target through the parents; path[0] is the target and
            // path[pathLength] the start, so three nodes give pathLength 2.
            for (int node = currentNode; node != -1; node = parentIndex[node]) {
                path[pathLength++] = (short)node;
            }
            pathLength--;
        }
    }

    public final void setX(int pathIndex, int value) {
        // Rewrites an entry's x while keeping its y.
        path[pathIndex] = (short)(width * getY(pathIndex) + value);
    }

    public final void setY(int pathIndex, int value) {
        path[pathIndex] = (short)(width * value + getX(pathIndex));
    }
}
