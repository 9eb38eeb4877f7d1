/*
 * Chart data for one report period: a legend, a total kept as text, start and end dates, and a
 * list of DailyCount values. Gson reads these from keys such as valores. The list starts empty
 * when the key is absent.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SalesReport {

    @Expose
    @SerializedName("legenda")
    private String legend;
    @Expose
    @SerializedName("total")
    private String total;
    @Expose
    @SerializedName("data_inicio")
    private String startDate;
    @Expose
    @SerializedName("data_fim")
    private String endDate;
    @Expose
    @SerializedName("valores")
    private List<DailyCount> values = new ArrayList<>();

    public String getLegend() {
        return legend;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotal() {
        return total;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * setValues can store null, so this getter recreates and keeps an empty list in that case.
     * Callers always receive a non-null list that belongs to this report.
     */
    public List<DailyCount> getValues() {
        if (values == null) {
            values = new ArrayList<>();
        }
        return values;
    }

    public void setValues(List<DailyCount> values) {
        this.values = values;
    }
}
