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
     * Has no SerializedName annotation, so Gson maps it by field name; it is usually set locally.
     */
    private int seriesCount;

    public int getSeriesCount() {
        return seriesCount;
    }

    public void setSeriesCount(final int seriesCount) {
        this.seriesCount = seriesCount;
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
