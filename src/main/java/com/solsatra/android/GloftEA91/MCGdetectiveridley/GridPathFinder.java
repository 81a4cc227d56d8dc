/*
 * Finds a cheapest route across a rectangular tile grid with A* search, treating any cell whose
 * byte is nonzero as blocked. configure must run first: it stores the map, step costs and
 * direction count, and allocates the per-cell arrays. findPath expands cells from an open list,
 * kept as a doubly linked list sorted by cost plus heuristic, and closes each cell it expands. On
 * reaching the goal it follows parent links back into pathBuffer and stores the step count in
 * pathLength, or -1 when no route exists.
 */
package com.solsatra.android.GloftEA91.MCGdetectiveridley;

/*
 *  A* (A star) path finding algorithm
 */
final class GridPathFinder{		
	private byte[] tiles;
	/**
	 * Per-cell arrays are indexed by x + y * mapWidth; prevLink and nextLink chain the open list,
	 * with -1 meaning no link.
	 */
	private short[] parent;
	private short[] prevLink;
	private short[] nextLink;
	/**
	 * cost is the distance from the start, or -1 once the cell is closed; priority is the
	 * heuristic fixed when the cell is first opened.
	 */
	private short[] cost;
	private short[] priority;
	private int openHead;
	private int straightCost;
	private int diagonalCost;
	private int turnPenalty;
	private int mapHeight;
	private int mapWidth;
	/**
	 * Pairs of (dx, dy); the first four are straight moves, so a directionCount of 4 uses only
	 * those, and indices 0 to 3 match the codes findPath derives for the last move.
	 */
	private static int[] neighborOffsets = {
												//  4 straight directions
											0,-1,
											-1,0,
											0,1,
											1,0,
												//  4 diagonal directions
											-1,-1,
											1,-1,
											-1,1,
											1,1,
										   };
	short[] pathBuffer;
	private int directionCount;
	private int blockMask;
	int pathLength;

	public GridPathFinder() {
	}
	
	/**
	 * A cell not in the list has both links -1 and is not the head, so the call leaves the list
	 * unchanged.
	 */
	private void removeFromOpen(int i) {
		if(nextLink[i] != -1) {
			prevLink[nextLink[i]] = prevLink[i];
		}
		if(openHead == i) {
			openHead = nextLink[i];
		} else if(prevLink[i] != -1) {
			nextLink[prevLink[i]] = nextLink[i];
		}

		prevLink[i] = -1;
		nextLink[i] = -1;
	}

	/**
	 * Inserts j before the first entry with a strictly larger cost + priority, so equal totals
	 * keep insertion order; totals 20, 24 plus a new 24 give 20, 24, new 24.
	 */
	private void addToOpen(int j) {
		if(openHead == -1) {
			openHead = j;
		} else {
			int a = cost[j] + priority[j];

			for(int k = openHead;k != -1;k = nextLink[k]) {
				int b = cost[k] + priority[k];

				if(a < b) {
					if(prevLink[k] == -1) {
						openHead = j;
					} else {
						nextLink[prevLink[k]] = (short) j;
					}

					prevLink[j] = prevLink[k];
					nextLink[j] = (short) k;
					prevLink[k] = (short) j;

					return;
				}

				if(nextLink[k] == -1) {
					nextLink[k] = (short) j;
					prevLink[j] = (short) k;
					return;
				}
			}
		}
	}
	
	public final void configure(final int mapWidth, final int mapHeight, final byte[] mapTable, 
                                final int straightCost, final int diagonalCost, final int turnPenalty, final int nbDirection)
	{
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		tiles = mapTable;
		// A mask of -1 makes every nonzero tile byte a wall.
		blockMask = -1;
		this.straightCost = straightCost;
		this.diagonalCost = diagonalCost;
		this.turnPenalty = turnPenalty;
		directionCount = nbDirection;
		
		// Fixed capacity: mapWidth * mapHeight must not exceed 19360.
		parent = new short[19360];
		prevLink = new short[19360];
		nextLink = new short[19360];
		cost = new short[19360];
		priority = new short[19360];
		openHead = -1;
		pathBuffer = new short[19360];
		pathLength = -1;
	}
	
	public final void findPath(final int startX, final int startY, final int nulcheck, final int endX, final int endY) 
	{
		int width = mapWidth;
		int height = mapHeight;
		int nDirections = 0;

		// Every search starts from cleared arrays, so the previous path is lost.
		for(int idx = 0; idx < 19360; idx++) {
				parent[idx] = -1;
				prevLink[idx] = -1;
				nextLink[idx] = -1;
				cost[idx] = 0;
				priority[idx] = 0;
				pathBuffer[idx] = 0;
		}

		openHead = -1;
		int dir = 0;
		int currentPos = startX + startY * mapWidth;

		while(currentPos != -1) {
			removeFromOpen(currentPos);
			short parentDistance = cost[currentPos];
			// A cost of -1 closes the cell, and the neighbour loop skips closed cells.
			cost[currentPos] = -1;
			priority[currentPos] = -1;
			int currentX = currentPos % width; //mapwidth
			int currentY = currentPos / width; //mapwidth 
			if(currentX == endX && currentY == endY) {
					break;
			}
			
			 //directionCount
			for(dir = 0; dir < directionCount; dir++) {
				int x = currentX + neighborOffsets[dir << 1];
				int y = currentY + neighborOffsets[(dir << 1) + 1];
				if(x < 0 || x >= width || y < 0 || y >= height) {
						continue;
				}
				
				int neighborPos = x + y * width;
				if(cost[neighborPos] == -1) {
						continue;
				}
				
				int h = straightCost;
				// The bounds check on x and y also keeps both corner cells in range: dir 4 moves
				// to (co-1, ro-1), so (co-1, ro) and (co, ro-1) exist.
				if(dir >= 4) {
						h = diagonalCost;
						int co, ro;
		                co = currentPos % mapWidth;
		                ro = currentPos / mapWidth;
		                // a diagonal move is not allowed to cut a blocked corner
		                if(dir == 4) {
		                    if((tiles[co-1+(ro)*mapWidth] & blockMask) != 0 || (tiles[co+(ro-1)*mapWidth] & blockMask) != 0) {
		                        continue;
		                    }
		                } 
		                else if(dir == 5) {
		                    if((tiles[co+1+(ro)*mapWidth] & blockMask) != 0 || (tiles[co+(ro-1)*mapWidth] & blockMask) != 0) {
		                        continue;
		                    }
		                } 
		                else if(dir == 6) {
		                    if((tiles[co-1+(ro)*mapWidth] & blockMask) != 0 || (tiles[co+(ro+1)*mapWidth] & blockMask) != 0) {
		                        continue;
		                    }
		                } 
		                else if(dir == 7) {
		                    if((tiles[co+1+(ro)*mapWidth] & blockMask) != 0 || (tiles[co+(ro+1)*mapWidth] & blockMask) != 0) {
		                        continue;
		                    }
		                }
				}

				if((tiles[x+y*mapWidth] & blockMask) != 0) {
						continue;
				}
				
				// Costs are stored as short, so totals must stay below 32768.
				int newCost = parentDistance + h;
				// nDirections only ever holds 0 to 3, so every diagonal step also pays
				// turnPenalty.
				if(nDirections != dir) {
					newCost += turnPenalty;
				}
				int dx = Math.abs(x - endX);
				int dy = Math.abs(y - endY);
				int heuristic;
				// With straight 10, diagonal 14, dx 5 and dy 2, four directions give 70 and eight
				// give 14*2 + 10*3 = 58.
				if(directionCount == 4) {
						heuristic = (dx + dy) * straightCost;
				} 
				else {
					if(dx > dy) {
							heuristic = diagonalCost * dy + straightCost * (dx - dy);
					}
					else {
							heuristic = diagonalCost * dx + straightCost * (dy - dx);
					}
				}
				// A cell is open when it has a link or is the head; for a cheaper route its parent
				// and cost are updated and it is reinserted to restore the order, keeping its
				// original heuristic.
				if(prevLink[neighborPos] != -1 || nextLink[neighborPos] != -1 || openHead == neighborPos) {
					if(cost[neighborPos] > newCost) {
						parent[neighborPos] = (short) currentPos;
						cost[neighborPos] = (short) newCost;
						removeFromOpen(neighborPos);
						addToOpen(neighborPos);
					}
				} 
				else {
					parent[neighborPos] = (short) currentPos;
					cost[neighborPos] = (short) newCost;
					priority[neighborPos] = (short) heuristic;
					addToOpen(neighborPos);
				}
			}
			// The head has the lowest cost + heuristic; -1 means the open list is empty.
			currentPos = openHead;
			if(currentPos != -1) {
				// The move into the next cell is classified from its parent's coordinates, with
				// horizontal change checked first, so a diagonal step is recorded as left or
				// right.
				int prevNode = parent[currentPos];
				int nodeX = currentPos % width;
				int parentX = prevNode % width;
				int direction = -1;
				if(nodeX != parentX) {
						direction = nodeX > parentX ? 3 : 1;
				}
				if(direction == -1) {
						int nodeY = currentPos / width;
						int parentY = prevNode / width;
						if(nodeY != parentY) {
								direction = nodeY > parentY ? 2 : 0;
						} else {
								direction = 0;
						}
				}
				nDirections = direction;
			}
		}

		if(currentPos == -1) {
			pathLength = -1;
			return;
		}
		pathLength = 0;
		// The start's parent stays -1, so the walk ends there: pathBuffer[0] is the goal and the
		// start comes last.
		for(; currentPos != -1; currentPos = parent[currentPos]) {
			int x = currentPos % width;
			int y = currentPos / width;
			pathBuffer[pathLength++] = (short) (x + y * mapWidth);
		}
		// Turns the cell count into a step count; a goal next to the start stores two cells and
		// gives 1, and start equal to goal gives 0.
		pathLength--;
	}
}
