/*
 * Stand-in for the licence: no licence can be had here, so it grants no feature.
 */
package ly.img.android;

public final class License {

    private License() {
    }

    public static boolean hasFeature(Feature feature) {
        return false;
    }
}
