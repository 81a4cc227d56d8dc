/*
 * One cell of a grid held in GameCore.cells, indexed [x][y], with one flag per side telling
 * whether that side is open. chooseDirection checks the four neighbours to find a corner: an open
 * side whose adjacent side is closed both here and on the neighbour facing it.
 */
package com.solsatra.android.GloftEA91.MCGbrain;

public final class PathNode {

    boolean hasDirection;
    int direction;
    int nextDirection;
    int cellX = 0;
    int cellY = 0;
    boolean visited = false;
    /**
     * Sides 0 and 2 face lower and higher x, sides 1 and 3 lower and higher y; 1 means open.
     */
    int[] openSides = new int[]{1, 1, 1, 1};

    public final void chooseDirection() {
        // Marks each side whose neighbour has its facing side open; sides on the grid edge stay 0.
        int[] openSidesOfCell2 = new int[]{0, 0, 0, 0};
        if (this.cellX > 0 && GameCore.cells[this.cellX - 1][this.cellY].openSides[2] == 1) {
            openSidesOfCell2[0] = 1;
        }

        if (this.cellX < GameCore.gridColumns - 1 && GameCore.cells[this.cellX + 1][this.cellY].openSides[0] == 1) {
            openSidesOfCell2[2] = 1;
        }

        if (this.cellY > 0 && GameCore.cells[this.cellX][this.cellY - 1].openSides[3] == 1) {
            openSidesOfCell2[1] = 1;
        }

        if (this.cellY < GameCore.gridRows - 1 && GameCore.cells[this.cellX][this.cellY + 1].openSides[1] == 1) {
            openSidesOfCell2[3] = 1;
        }

        // Takes the first open side whose next side (side+1) is shut on both cells, or failing
        // that, whose previous side (side+3) is. If none fits, the fields keep their old values.
        // With only side 0 open and no open neighbours, direction is 0 and nextDirection is 1.
        for(int side = 0; side <= 3; ++side) {
            if (this.openSides[side] == 1) {
                int next = side + 1;
                if (this.openSides[next % 4] == 0 && openSidesOfCell2[next % 4] == 0) {
                    this.direction = side;
                    this.nextDirection = next % 4;
                    this.hasDirection = true;
                    return;
                }

                if (this.openSides[(side + 3) % 4] == 0 && openSidesOfCell2[(side + 3) % 4] == 0) {
                    this.direction = side;
                    this.nextDirection = (side + 3) % 4;
                    this.hasDirection = true;
                    return;
                }
            }
        }

    }

}
