package edu.evlabex.network.architecture;

import edu.evlabex.network.devices.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Places base stations on a hexagonal mesh starting at the origin: columns are 1.5*range apart,
 * stations in a column sqrt(3)*range apart, and odd columns are shifted by half that step, so the
 * cells tile the map without gaps.
 */
public class TopologyMakerMesh {
    private final int columns;
    private final int rows;
    private final double bsRange;

    public TopologyMakerMesh(int columns, int rows, double bsRange) {
        this.columns = columns;
        this.rows = rows;
        this.bsRange = bsRange;
    }

    /**
     * Each inner list is one column, from bottom to top.
     */
    public List<List<Location>> createLocationsForBSs() {
        // sqrt(0.75) is sqrt(3)/2, so rows are 2*halfStep = sqrt(3)*range apart. For range 100,
        // halfStep ≈ 86.6 and rows are ≈ 173.2 apart.
        double halfStep = Math.sqrt(0.75) * bsRange;
        List<List<Location>> columnsOfLocations = new ArrayList<>();

        for (int column = 0; column < columns; column++) {
            List<Location> locationsThisColumn = new ArrayList<>();
            for (int row = 0; row < rows; row++) {
                // column % 2 lifts odd columns by one halfStep. For range 100, column 1 row 0 sits
                // at (150, 86.6) and column 2 row 0 at (300, 0).
                locationsThisColumn.add(new Location(column * 1.5 * bsRange, (2 * row + column % 2) * halfStep));
            }
            columnsOfLocations.add(locationsThisColumn);
        }

        return columnsOfLocations;
    }
}
