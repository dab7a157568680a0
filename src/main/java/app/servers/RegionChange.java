/*
 * Holds an original and an updated region string; with no equals override, comparison is by
 * identity.
 */
package app.servers;

public final class RegionChange {
    public final String originalRegion;
    public final String updatedRegion;

    public RegionChange(String originalRegion, String updatedRegion) {
        this.originalRegion = originalRegion;
        this.updatedRegion = updatedRegion;
    }
}
