package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents list of charts.
 */
public class ChartData {

    @SerializedName("graficos")
    private List<ChartSeries> series;

    @SerializedName("titulo")
    private String title;

    @SerializedName("chave")
    private String key;

    /**
     * The chart page shown for this group; the statistics list sets it as the pages are turned.
     */
    private int selectedPage;

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(final int selectedPage) {
        this.selectedPage = selectedPage;
    }

    /**
     * Gets graph series.
     */
    public List<ChartSeries> getSeries() {
        return series;
    }

    /**
     * Gets chart title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets chart key.
     */
    public String getKey() {
        return key;
    }
}
