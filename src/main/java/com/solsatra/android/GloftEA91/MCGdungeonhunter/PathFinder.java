/*
 * Finds a shortest grid route between two cells using A* search over a rectangular window of a
 * byte map, where any cell whose byte shares a bit with the wall mask is impassable. initMap must
 * run first: it stores the map, sets both step costs to 10 with eight-way movement, and allocates
 * every working array at GameConfig.maxMapCells entries. findPath keeps the open set as a doubly
 * linked list sorted by g+h and marks expanded cells with -1 costs. It then walks parent links
 * from the target back to fill path and pathLength. findPathInMap searches with the whole map as
 * the window.
 */
package com.solsatra.android.GloftEA91.MCGdungeonhunter;

public final class PathFinder {
    /**
     * Filled by findPath with full-map cell indices (x + y * mapWidth), ordered from the target
     * back toward the start.
     */
    short[] path;
    /**
     * After a search, -1 means no route was found; otherwise it is the number of moves, so
     * path[pathLength] holds the start cell and path[0] the target.
     */
    int pathLength;
    /**
     * Eight (dx, dy) pairs: the first four are orthogonal steps and the last four diagonal;
     * findPath reads pair i at offsets 2i and 2i+1 and relies on this order for its corner checks.
     */
    private static int[] neighborOffsets = {0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1};
    private int straightCost;
    private int diagonalCost;
    private int heuristicScale;
    private byte[] mapData;
    private int wallMask;
    private int mapWidth;
    private int mapHeight;
    private short[] parent;
    /**
     * g cost per window cell; -1 marks a cell already expanded (closed), which findPath then
     * skips.
     */
    private short[] gCost;
    private short[] hCost;
    /**
     * Window cell index at the front of the open list, or -1 when the open list is empty.
     */
    private int openHead;
    /**
     * Open-list links per window cell; a cell whose two links are both -1 and which is not
     * openHead is not in the open list.
     */
    private short[] prevOpen;
    private short[] nextOpen;
    private int neighborCount;

    /**
     * Removes node from the open list by patching its neighbours' links and the head, then resets
     * its own links to -1; a cell that is not in the list leaves the list unchanged.
     */
    private void unlinkOpen(int node) {
        if (this.nextOpen[node] != -1) {
            short next = this.nextOpen[node];
            this.prevOpen[next] = this.prevOpen[node];
        }
        if (this.openHead == node) {
            this.openHead = this.nextOpen[node];
        } else if (this.prevOpen[node] != -1) {
            short prev = this.prevOpen[node];
            this.nextOpen[prev] = this.nextOpen[node];
        }
        this.prevOpen[node] = -1;
        this.nextOpen[node] = -1;
    }

    /**
     * Inserts node so the list stays in ascending g+h order: it goes before the first entry with a
     * strictly larger f, so ties keep insertion order. For example, with f values 30, 40, 40, a
     * new f of 40 lands after the second 40. The node must not already be linked.
     */
    private void insertOpen(int node) {
        if (this.openHead != -1) {
            short g = this.gCost[node];
            int f = g + this.hCost[node];
            int cur = this.openHead;
            while (cur != -1) {
                int fCur = this.gCost[cur] + this.hCost[cur];
                if (f < fCur) {
                    if (this.prevOpen[cur] == -1) {
                        this.openHead = node;
                    } else {
                        short prev = this.prevOpen[cur];
                        this.nextOpen[prev] = (short) node;
                    }
                    this.prevOpen[node] = this.prevOpen[cur];
                    this.nextOpen[node] = (short) cur;
                    this.prevOpen[cur] = (short) node;
                    return;
                }
                if (this.nextOpen[cur] == -1) {
                    this.nextOpen[cur] = (short) node;
                    this.prevOpen[node] = (short) cur;
                    return;
                }
                cur = this.nextOpen[cur];
            }
            return;
        }
        // For an empty list, node becomes the sole entry; its links are already -1 from the reset
        // or from unlinkOpen.
        this.openHead = node;
    }

    /**
     * Coordinates are full-map cells, but the search runs in a width-by-height window whose
     * top-left is (mapOffsetX, mapOffsetY). width * height must not exceed GameConfig.maxMapCells,
     * and both endpoints must lie inside the window.
     */
    public final void findPath(int x1, int y1, int layer, int x2, int y2, int mapOffsetX, int mapOffsetY, int width, int height) {
        // Clears all per-cell state so that nothing from an earlier search carries over.
        for (int i = 0; i < GameConfig.maxMapCells; i++) {
            this.parent[i] = -1;
            this.prevOpen[i] = -1;
            this.nextOpen[i] = -1;
            this.gCost[i] = 0;
            this.hCost[i] = 0;
            this.path[i] = 0;
        }
        this.openHead = -1;
        // Start cell as a window index; it enters the loop with g 0 without ever being in the open
        // list.
        int current = (y1 - mapOffsetY) * width + (x1 - mapOffsetX);
        int targetX = x2 - mapOffsetX;
        int targetY = y2 - mapOffsetY;
        int g;
        int cx;
        int cy;
        while (current != -1) {
            unlinkOpen(current);
            g = this.gCost[current];
            // Marking the cell closed here stops later neighbour scans from reopening it. This
            // includes the start cell, whose parent therefore stays -1 and ends the path walk.
            this.gCost[current] = -1;
            this.hCost[current] = -1;
            int curX = current % width;
            int curY = current / width;
            if (curX != targetX || curY != targetY) {
                for (int i = 0; i < this.neighborCount; ++i) {
                    int neighborX = curX + neighborOffsets[i << 1];
                    int neighborY = curY + neighborOffsets[(i << 1) + 1];
                    if (neighborX >= 0 && neighborX < width && neighborY >= 0 && neighborY < height) {
                        int neighbor = neighborY * width + neighborX;
                        if (this.gCost[neighbor] == -1) {
                            continue;
                        }
                        // Orthogonal moves (i < 4) cost straightCost and diagonal moves cost
                        // diagonalCost; both are 10 after initMap.
                        int gNew = g + (i < 4 ? this.straightCost : this.diagonalCost);
                        // Diagonal moves are blocked when either adjacent orthogonal cell is a wall
                        if (i >= 4) {
                            cx = current % width;
                            cy = current / width;
                            // Pair 4 is (-1,-1), so the cells to the left and above must both be
                            // open; pairs 5, 6 and 7 check right/above, left/below and right/below
                            // in the same way.
                            if (i == 4) {
                                if ((this.mapData[(cy + mapOffsetY) * this.mapWidth + (cx - 1 + mapOffsetX)] & this.wallMask) != 0) {
                                    continue;
                                }
                                int index = (cx + mapOffsetX + (cy - 1 + mapOffsetY) * this.mapWidth);
                                if ((this.mapData[index] & this.wallMask) != 0)
                                {
                                    continue;
                                }
                            } else if (i == 5) {
                                if ((this.mapData[(cy + mapOffsetY) * this.mapWidth + (cx + 1 + mapOffsetX)] & this.wallMask) != 0)
                                {
                                    continue;
                                }
                                int index = (cx + mapOffsetX + (cy - 1 + mapOffsetY) * this.mapWidth);
                                if ((this.mapData[index] & this.wallMask) != 0) {
                                    continue;
                                }
                            } else if (i == 6) {
                                if ((this.mapData[(cy + mapOffsetY) * this.mapWidth + (cx - 1 + mapOffsetX)] & this.wallMask) != 0) {
                                    continue;
                                }
                                int index = (cx + mapOffsetX + (cy + 1 + mapOffsetY) * this.mapWidth);
                                if ((this.mapData[index] & this.wallMask) != 0) {
                                    continue;
                                }
                            } else if (i == 7) {
                                if ((this.mapData[(cy + mapOffsetY) * this.mapWidth + (cx + 1 + mapOffsetX)] & this.wallMask) != 0) {
                                    continue;
                                }
                                int index = (cx + mapOffsetX + (cy + 1 + mapOffsetY) * this.mapWidth);
                                if ((this.mapData[index] & this.wallMask) != 0) {
                                    continue;
                                }
                            }
                        }
                        // Converts the window neighbour back to a full-map index for the wall
                        // test.
                        int value = (neighborY + mapOffsetY) * this.mapWidth + (neighborX + mapOffsetX);
                        if ((this.mapData[value] & this.wallMask) == 0) {
                            int heuristic;
                            int dx = Math.abs(neighborX - targetX);
                            int dy = Math.abs(neighborY - targetY);
                            // Uses Manhattan distance for four-way movement and octile distance
                            // otherwise: with dx 5, dy 2 and both costs 10, the result is 2 * 10 +
                            // 3 * 10 = 50.
                            if (this.neighborCount == 4) {
                                heuristic = (dx + dy) * this.straightCost;
                            } else if (dx > dy) {
                                heuristic = this.diagonalCost * dy + (dx - dy) * this.straightCost;
                            } else {
                                heuristic = this.diagonalCost * dx + (dy - dx) * this.straightCost;
                            }
                            // A cell that is neither linked nor the head has never been opened, so
                            // it gets its first costs and parent.
                            if (this.prevOpen[neighbor] == -1 && this.nextOpen[neighbor] == -1 && this.openHead != neighbor) {
                                this.parent[neighbor] = (short) current;
                                this.gCost[neighbor] = (short) gNew;
                                this.hCost[neighbor] = (short) heuristic;
                                insertOpen(neighbor);
                            } else if (this.gCost[neighbor] > gNew) {
                                this.parent[neighbor] = (short) current;
                                this.gCost[neighbor] = (short) gNew;
                                unlinkOpen(neighbor);
                                insertOpen(neighbor);
                            }
                        }
                    }
                }
                // The cheapest open cell is expanded next; an empty list gives -1, which ends the
                // loop with no route.
                current = this.openHead;
            } else {
                break;
            }
        }

        // Reached only when the open list ran out before the target was expanded.
        if (current == -1) {
            this.pathLength = -1;
            return;
        }
        this.pathLength = 0;
        do {
            int cx2 = current % width + mapOffsetX;
            cy = current / width + mapOffsetY;
            // Example: with mapWidth 20, offset (3, 4) and window cell (2, 1), the stored index is
            // 5 + 5 * 20 = 105.
            this.path[this.pathLength++] = (short) (cx2 + cy * this.mapWidth);
            current = this.parent[current];
        } while (current != -1);
        // Drops the start cell from the count, leaving the number of moves.
        --this.pathLength;
    }

    /**
     * Searches with the whole map as the window, so window and full-map indices coincide.
     */
    public final void findPathInMap(int x1, int y1, int layer, int x2, int y2) {
        this.findPath(x1, y1, layer, x2, y2, 0, 0, this.mapWidth, this.mapHeight);
    }

    /**
     * Must be called before any search; it replaces every working array, so any earlier path is
     * discarded.
     */
    public final void initMap(int width, int height, byte[] mapData, int wallMask) {
        this.mapWidth = width;
        this.mapHeight = height;
        this.mapData = mapData;
        this.wallMask = wallMask;
        this.straightCost = 10;
        this.diagonalCost = 10;
        this.heuristicScale = 0;
        this.neighborCount = 8;
        this.parent = new short[GameConfig.maxMapCells];
        this.prevOpen = new short[GameConfig.maxMapCells];
        this.nextOpen = new short[GameConfig.maxMapCells];
        this.gCost = new short[GameConfig.maxMapCells];
        this.hCost = new short[GameConfig.maxMapCells];
        this.openHead = -1;
        this.path = new short[GameConfig.maxMapCells];
        this.pathLength = -1;
    }
}
