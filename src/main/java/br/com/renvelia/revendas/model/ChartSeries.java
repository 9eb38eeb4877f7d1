package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One chart series comparing the current period with the previous one.
 */
public class ChartSeries {

    @SerializedName("periodo_atual")
    private SalesReport current;

    @SerializedName("periodo_anterior")
    private SalesReport previous;

    @SerializedName("chave")
    private String key;

    /**
     * Primitive float, so a missing value reads as 0 and cannot be told apart from no change.
     */
    @SerializedName("diferenca_percentual")
    private float percentDiff;

    /**
     * This is the only field carrying Expose, so a Gson instance limited to exposed fields skips
     * every other field here.
     */
    @Expose
    @SerializedName("status")
    private int status;

    @SerializedName("nome")
    private String name;

    /**
     * Local page marker, not sent by the server; -999 marks the contact page.
     */
    private transient int id;

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public float getPercentDiff() {
        return percentDiff;
    }

    public void setPercentDiff(final float percentDiff) {
        this.percentDiff = percentDiff;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setCurrent(final SalesReport current) {
        this.current = current;
    }

    public void setPrevious(final SalesReport previous) {
        this.previous = previous;
    }

    /**
     * Gets sales report for current period.
     */
    public SalesReport getCurrent() {
        return current;
    }

    /**
     * Gets sales report for previous period.
     */
    public SalesReport getPrevious() {
        return previous;
    }

    /**
     * Gets series key.
     */
    public String getKey() {
        return key;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Mostra o Status da Série do Gráfico **/
    public Integer getStatus() {
        // Autoboxes the primitive field, so it never returns null; zero means the value was unset.
        return status;
    }
}
