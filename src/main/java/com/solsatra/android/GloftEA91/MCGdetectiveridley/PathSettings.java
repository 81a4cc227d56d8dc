/*
 * Holds the straight and diagonal step costs, direction count, turn penalty and map width as
 * public mutable fields set by the constructor.
 */
package com.solsatra.android.GloftEA91.MCGdetectiveridley;

final class PathSettings {	
	public int diagonalCost;
	public int directionCount;
	public int mapWidth;
	public int straightCost;
	public int turnPenalty;
	
	PathSettings(int straightCost, int diagonalCost, int directionCount, int turnPenalty, int mapWidth) {
		this.straightCost = straightCost;
		this.diagonalCost = diagonalCost;
		this.turnPenalty = turnPenalty;
		this.directionCount = directionCount;
		this.mapWidth = mapWidth;
	}
}
