package br.com.renvelia.revendas.constants;

/**
 * Shared chart styling values. The fields are non-final statics, so changing one affects every
 * later reader.
 */
public class ChartDefaults {

    public static float lineWidth = 1.5f;
    public static float circleRadius = 2f;
    public static float textSize = 9f;
    public static float valueTextSize = 9f;
    public static int maxLabelCount = 20;
}
