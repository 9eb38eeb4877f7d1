package br.com.renvelia.revendas.size;

/**
 * Image size variants.
 */
public enum Size {

    /**
     * Each constant holds a factor; TH is the only one below 1.
     */
    TH(.75), V(1d), P(1d), M(1.5d), G(3d);

    private double factor;

    private Size(double factor) {
        this.factor = factor;
    }

    /**
     * Always returns the largest size, G.
     */
    public static String largest(double pixelResolutionThreshold) {
        // The threshold is ignored, so every caller gets the same result.
        return G.toString();
    }
}
