// Stand-in for MPAndroidChart's ViewPortHandler (library not served here): passed to value
// formatters; the app reads nothing from it.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
