/*
 * Holds a vehicle's details as Gson maps them from JSON; for unannotated fields, Gson matches the
 * field names. Four lists (photos, accessories, accessory names, transmissions) can also come as
 * comma-separated text. Each CSV setter stores the text and parses it into a fresh list at once.
 * The accessory, accessory-name and transmission getters parse again on every call, while
 * getPhotoUrls parses only when its list is empty. Null or empty text leaves the current list
 * untouched. toRecord copies a payload into a model Vehicle with a fixed starting state.
 */
package br.com.renvelia.revendas.payload;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full vehicle payload contract.
 */
public class Vehicle implements Serializable {
    /**
     * Has no initializer, so it stays null until a non-empty photosCsv is parsed or Gson finds a
     * "photoUrls" key.
     */
    private List<String> photoUrls;

    @SerializedName("veiculo_id")
    private String vehicleId;

    @SerializedName("tipo_id")
    private String typeId;

    @SerializedName("versao_id")
    private String versionId;

    @SerializedName("cor_nome")
    private String colorName;

    @SerializedName("cor_id")
    private String colorId;

    @SerializedName("combustivel_nome")
    private String fuelName;

    @SerializedName("combustivel_id")
    private String fuelId;

    @SerializedName("veiculo_valor")
    private String price;

    @SerializedName("quantia_parcelas")
    private String installmentCount;

    @SerializedName("valor_parcela")
    private String installmentValue;

    @SerializedName("veiculo_observacao")
    private String observation;

    @SerializedName("tipoPreco_id")
    private String priceTypeId;

    @SerializedName("porta_nome")
    private String doorName;

    @SerializedName("porta_id")
    private String doorId;

    @SerializedName("banco_id")
    private String bankId;

    @SerializedName("placa")
    private String plate;

    @SerializedName("ano_fabricacao")
    private String manufactureYear;

    @SerializedName("ano_modelo")
    private String modelYear;

    @SerializedName("veiculo_km")
    private String mileage;

    @SerializedName("veiculo_mostra_km")
    private boolean showMileage;

    /**
     * Starts empty, but Gson may replace it, and a non-empty accessoriesCsv replaces it on the
     * next parse.
     */
    @SerializedName("acessorios")
    private List<String> accessories = new ArrayList<>();

    /**
     * Unlike the other three lists, this one has no initializer, so getAccessoryNames returns null
     * when neither JSON nor a non-empty CSV has filled it.
     */
    @SerializedName("acessorios_nomes")
    private List<String> accessoryNames;

    @SerializedName("tags")
    private List<String> tags = new ArrayList<>();

    @SerializedName("cambio")
    private List<String> transmissions = new ArrayList<>();
    /**
     * From here on the fields have no SerializedName, so Gson uses the Java field names as JSON
     * keys.
     */
    private int sortOrder;
    private String sellerNote;
    private String brandName;
    private String modelName;
    private String headline;
    private String photosCsv;
    private String accessoryNamesCsv;
    private String accessoriesCsv;
    private String transmissionsCsv;
    private boolean reserved;

    private boolean sold;
    private boolean featured;
    private String fullDescription;
    private String internalCode;

    public String getInstallmentCount() {
        return installmentCount;
    }

    public void setInstallmentCount(String installmentCount) {
        this.installmentCount = installmentCount;
    }

    public String getInstallmentValue() {
        return installmentValue;
    }

    public void setInstallmentValue(String installmentValue) {
        this.installmentValue = installmentValue;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getDoorName() {
        return this.doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public String getDoorId() {
        return this.doorId;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }

    public String getBankId() {
        return this.bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getPlate() {
        return this.plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getMileage() {
        return this.mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getColorName() {
        return this.colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getColorId() {
        return colorId;
    }

    public void setColorId(String colorId) {
        this.colorId = colorId;
    }

    public String getFuelName() {
        return fuelName;
    }

    public void setFuelName(String fuelName) {
        this.fuelName = fuelName;
    }

    public String getFuelId() {
        return fuelId;
    }

    public void setFuelId(String fuelId) {
        this.fuelId = fuelId;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceTypeId() {
        return this.priceTypeId;
    }

    public void setPriceTypeId(String priceTypeId) {
        this.priceTypeId = priceTypeId;
    }

    public String getManufactureYear() {
        return this.manufactureYear;
    }

    public void setManufactureYear(String manufactureYear) {
        this.manufactureYear = manufactureYear;
    }

    public String getModelYear() {
        return this.modelYear;
    }

    public void setModelYear(String modelYear) {
        this.modelYear = modelYear;
    }

    public void setShowMileage(boolean showMileage) {
        this.showMileage = showMileage;
    }

    /**
     * Parses the CSV again on every call, into a new list of its names.
     */
    public List<String> getAccessoryNames() {
        // When accessoryNamesCsv is null or empty, nothing is parsed, and the list from
        // setAccessoryNames or JSON is returned unchanged.
        parseAccessoryNames();
        return accessoryNames;
    }

    public void setAccessoryNames(List<String> accessoryNames) {
        this.accessoryNames = accessoryNames;
    }

    /**
     * Same as above: each call rebuilds the list from the CSV.
     */
    public List<String> getAccessories() {
        // With a non-empty accessoriesCsv, any list passed to setAccessories is dropped on this
        // call and rebuilt from the text.
        parseAccessories();
        return accessories;
    }

    public void setAccessories(List<String> accessories) {
        this.accessories = accessories;
    }

    /**
     * Each call rebuilds the transmission list from the CSV.
     */
    public List<String> getTransmissions() {
        // For "Manual,Automatic" this returns [Manual, Automatic]. With no CSV, it returns the
        // list from JSON or setTransmissions.
        parseTransmissions();
        return this.transmissions;
    }

    private void parseTransmissions() {
        // With null or "", the current list is kept. Otherwise "a, b,,c," splits into "a", " b",
        // "" and "c": spaces and empty middle parts stay, and String.split drops the trailing
        // empty part.
        if (StringUtils.isNotEmpty(this.transmissionsCsv)) {
            String[] parts = this.transmissionsCsv.split(",");
            // The parts go into a new list, so a second parse gives no duplicates.
            // split never returns null, and always at least one part.
            if (parts != null && parts.length > 0) {
                this.transmissions = new ArrayList<>();
            }
            // Parts are added without trimming, so code that compares them against names sees any
            // spaces from the CSV.
            for (String part : parts) this.transmissions.add(part);
        }
    }

    private void parseAccessories() {
        // Same steps as parseTransmissions, filling accessories from accessoriesCsv.
        if (StringUtils.isNotEmpty(this.accessoriesCsv)) {
            String[] parts = this.accessoriesCsv.split(",");
            if (parts != null && parts.length > 0) {
                this.accessories = new ArrayList<>();
            }
            for (String part : parts) this.accessories.add(part);
        }
    }

    private void parseAccessoryNames() {
        // Same steps, filling accessoryNames from accessoryNamesCsv.
        if (StringUtils.isNotEmpty(this.accessoryNamesCsv)) {
            String[] parts = this.accessoryNamesCsv.split(",");
            if (parts != null && parts.length > 0) {
                this.accessoryNames = new ArrayList<>();
            }
            for (String part : parts) this.accessoryNames.add(part);
        }
    }

    private void parsePhotoUrls() {
        // Same steps, building photoUrls from photosCsv.
        if (StringUtils.isNotEmpty(this.photosCsv)) {
            String[] parts = this.photosCsv.split(",");
            if (parts != null && parts.length > 0) {
                this.photoUrls = new ArrayList<>();
            }
            for (String part : parts) this.photoUrls.add(part);
        }
    }

    /**
     * A list set here lasts only while transmissionsCsv is null or empty; otherwise the next
     * getTransmissions replaces it.
     */
    public void setTransmissions(List<String> transmissions) {
        this.transmissions = transmissions;
    }

    public String getSellerNote() {
        return sellerNote;
    }

    public void setSellerNote(String description) {
        this.sellerNote = description;
    }

    public String getInternalCode() {
        return internalCode;
    }

    public void setInternalCode(String internalCode) {
        this.internalCode = internalCode;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isSold() {
        return sold;
    }

    public void setSold(boolean sold) {
        this.sold = sold;
    }

    public boolean isReserved() {
        return reserved;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTransmissionsCsv() {
        return transmissionsCsv;
    }

    public void setTransmissionsCsv(String transmissionsCsv) {
        this.transmissionsCsv = transmissionsCsv;
        // Parsing runs at once, so the list matches the new text right away. Setting null or ""
        // keeps the previous list rather than clearing it.
        parseTransmissions();
    }

    public String getAccessoriesCsv() {
        return accessoriesCsv;
    }

    public void setAccessoriesCsv(String accessoriesCsv) {
        this.accessoriesCsv = accessoriesCsv;
        // Parses immediately, as setTransmissionsCsv does.
        parseAccessories();
    }

    public String getAccessoryNamesCsv() {
        return accessoryNamesCsv;
    }

    public void setAccessoryNamesCsv(String accessoryNamesCsv) {
        this.accessoryNamesCsv = accessoryNamesCsv;
        // Parses immediately, and null or "" keeps the old names.
        parseAccessoryNames();
    }

    public List<String> getPhotoUrls() {
        // Unlike the other list getters, this parses only when the list is null or empty. A list
        // already built, from JSON or an earlier parse, is returned without reading photosCsv.
        if (CollectionUtils.isEmpty(this.photoUrls)) {
            parsePhotoUrls();
        }
        return this.photoUrls;
    }

    public String getPhotosCsv() {
        return photosCsv;
    }

    public void setPhotosCsv(String photosCsv) {
        this.photosCsv = photosCsv;
        // Reparsing here is what makes new text take effect, since getPhotoUrls skips parsing once
        // the list has entries. Setting "a,b" and then "c" gives [a, b] and then [c].
        parsePhotoUrls();
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Builds a vehicle entity from the given payload.
     */
    public br.com.renvelia.revendas.model.Vehicle toRecord(Vehicle input) {
        // Reads only from input, not from this object, so it can be called on any instance. Along
        // the way, the accessory, name and transmission getters reparse input's CSV text,
        // replacing input's lists.
        br.com.renvelia.revendas.model.Vehicle record = new br.com.renvelia.revendas.model.Vehicle();
        record.setVersionId(input.getVersionId());
        record.setCategoryId(input.getSellerNote());
        // These getters reparse the CSV into new lists.
        record.setAccessories(input.getAccessories());
        record.setAccessoryNames(input.getAccessoryNames());
        record.setManufactureYear(input.getManufactureYear());
        record.setModelYear(input.getModelYear());
        record.setFuel(input.getFuelName());
        record.setFuelId(input.getFuelId());
        record.setTypeId(input.getTypeId());
        record.setColorName(input.getColorName());
        record.setColorId(input.getColorId());
        record.setPrice(input.getPrice());
        record.setInstallmentCount(input.getInstallmentCount());
        record.setInstallmentValue(input.getInstallmentValue());
        record.setObservation(input.getObservation());
        record.setPriceTypeId(input.getPriceTypeId());
        record.setDoors(input.getDoorName());
        record.setDoorId(input.getDoorId());
        record.setPlate(input.getPlate());
        record.setMileage(input.getMileage());
        // The record always starts unacknowledged with status 1, whatever the payload holds.
        record.setAcknowledged(false);
        record.setStatus(Integer.valueOf(1));
        record.setTransmissions(input.getTransmissions());
        // getPhotoUrls returns null when input never had photos, and that null is passed on.
        record.setPhotos(input.getPhotoUrls());
        record.setPosition(input.getSortOrder());
        // Both position and id come from sortOrder, so sortOrder 12 gives position 12 and id "12".
        record.setId(String.valueOf(input.getSortOrder()));
        record.setBrand(input.getHeadline());
        record.setModelParent(input.getBrandName());
        record.setModel(input.getModelName());
        return record;
    }
}
