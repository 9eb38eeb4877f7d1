// Stand-in for MPAndroidChart's ILineDataSet (library not served here). Only the members the app uses.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {

    String getLabel();

    int getEntryCount();
}
