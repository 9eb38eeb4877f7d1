/*
 * Vehicle listing exchanged with the server. Gson fills the fields from the veiculo and related
 * keys, setters change them locally, and toCar copies a subset into the payload Vehicle type.
 * Besides plain accessors it derives several values: a first photo address from a base URL and the
 * first photo entry, a display name from brand and parent model, the gearbox names as one string,
 * and availability from the status. Position is a local transient index, and PaymentType maps the
 * server's payment codes.
 */
package br.com.renvelia.revendas.model;


import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Vehicle extends Acknowledgeable implements Serializable {

    /**
     * Defines vehicle payment type.
     */
    public enum PaymentType implements Serializable {
        /**
         * Each constant carries the string code the server uses, and fromCode maps a code back to
         * a constant.
         */
        A_VISTA("1"),
        FINANCIAMENTO("2");

        String code;

        PaymentType(final String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Only "2" yields FINANCIAMENTO; every other string, including "1" or an unknown "3",
         * falls back to A_VISTA. The code must not be null, because equals is called on it.
         */
        public static PaymentType fromCode(final String code) {
            if (code.equals("2")) {
                return FINANCIAMENTO;
            }

            return A_VISTA;
        }
    }

    @SerializedName("veiculo_parcela")
    private String installmentCount;

    @SerializedName("valor_parcela")
    private String installmentValue;

    @SerializedName("versao_id")
    private String versionId;

    /**
     * The gearbox names, which getTransmission joins into one string and toCar passes to the
     * payload.
     */
    @SerializedName("cambio")
    private List<String> transmissions;

    /**
     * A boxed Integer that stays null when the key is absent; isAvailable reads it.
     */
    @SerializedName("veiculo_status")
    private Integer status;

    @SerializedName("share_short_url")
    private String shareUrl;

    @SerializedName("share_msg")
    private String shareMessage;

    /**
     * Statistic entries, each of which resolves its own kind through VehicleStat.getKind.
     */
    @SerializedName("estatisticas")
    private List<VehicleStat> stats;

    @SerializedName("veiculo_dtCadastro")
    private String registrationDate;

    /**
     * Transient, so neither Gson nor Java serialization carries it. It resets to 0 after either
     * round trip and is set only through setPosition.
     */
    private transient int position;

    @SerializedName("veiculo_id")
    private String id;

    @SerializedName("categoria_id")
    private String categoryId;

    @SerializedName("tipo_id")
    private String typeId;

    @SerializedName("cor_id")
    private String colorId;

    @SerializedName("porta_id")
    private String doorId;

    /**
     * The parent model name that getName appends after the brand.
     */
    @SerializedName("modelo_nome_pai")
    private String modelParent;

    /**
     * getFirstPhotoUrl appends these entries to photoUrl when photoUrl is non-empty and returns
     * them unchanged otherwise.
     */
    @SerializedName("veiculo_foto")
    private List<String> photos;

    @SerializedName("veiculo_foto_url")
    private String photoUrl;

    @SerializedName("veiculo_modelo")
    private String model;

    @SerializedName("veiculo_marca")
    private String brand;

    @SerializedName("veiculo_anoF")
    private String manufactureYear;

    @SerializedName("veiculo_anoM")
    private String modelYear;

    /**
     * Price and the other numeric-looking values are kept as the strings the server sent; nothing
     * here parses them.
     */
    @SerializedName("veiculo_valor")
    private String price;

    @SerializedName("veiculo_combustivel")
    private String fuel;

    @SerializedName("combustivel_id")
    private String fuelId;

    @SerializedName("veiculo_observacao")
    private String observation;

    @SerializedName("veiculo_km")
    private String mileage;

    @SerializedName("veiculo_cor")
    private String colorName;

    @SerializedName("veiculo_placa")
    private String plate;

    @SerializedName("veiculo_portas")
    private String doors;

    @SerializedName("data_atualizacao")
    private String updatedAt;

    /**
     * Names and ids of accessories arrive as two separate lists, and nothing here keeps them the
     * same length or order.
     */
    @SerializedName("acessorios_nomes_arr")
    private List<String> accessoryNames;

    @SerializedName("acessorios_ids_arr")
    private List<String> accessories;

    @SerializedName("veiculo_tags")
    private List<String> tags;

    @SerializedName("tipoPreco_id")
    private String priceTypeId;

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getShareMessage() {
        return this.shareMessage;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(final String brand) {
        this.brand = brand;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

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

    public List<String> getAccessories() {
        return accessories;
    }

    public void setAccessories(final List<String> accessories) {
        this.accessories = accessories;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getPriceTypeId() {
        return priceTypeId;
    }

    public void setPriceTypeId(final String priceTypeId) {
        this.priceTypeId = priceTypeId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDoorId() {
        return doorId;
    }

    public void setDoorId(final String doorId) {
        this.doorId = doorId;
    }

    public String getDoors() {
        return doors;
    }

    public void setDoors(final String doors) {
        this.doors = doors;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(final String plate) {
        this.plate = plate;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(final String colorName) {
        this.colorName = colorName;
    }

    public String getColorId() {
        return colorId;
    }

    public void setColorId(final String colorId) {
        this.colorId = colorId;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(final String mileage) {
        this.mileage = mileage;
    }

    public String getFuelId() {
        return fuelId;
    }

    public void setFuelId(String fuelId) {
        this.fuelId = fuelId;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(final String fuel) {
        this.fuel = fuel;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(final String observation) {
        this.observation = observation;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getAccessoryNames() {
        return accessoryNames;
    }

    public void setAccessoryNames(final List<String> accessoryNames) {
        this.accessoryNames = accessoryNames;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public String getManufactureYear() {
        return manufactureYear;
    }

    public String getModelYear() {
        return modelYear;
    }

    public String getPrice() {
        return price;
    }

    public String getModel() {
        return model;
    }

    /**
     * Rewrites one fixed host prefix to another and stores the result back in the field, so this
     * getter changes state. The replacement text does not contain the search text, so calls after
     * the first leave the value unchanged. A null field is returned as null.
     */
    public String getPhotoUrl() {
        if (photoUrl != null) {
            photoUrl = photoUrl.replace("https://www.cars-portal.example/dealer/", "https://photos.cars-portal.example/");
        }
        return photoUrl;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getModelParent() {
        return modelParent;
    }

    public void setModelParent(final String modelParent) {
        this.modelParent = modelParent;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public void setManufactureYear(String manufactureYear) {
        this.manufactureYear = manufactureYear;
    }

    public void setModelYear(String modelYear) {
        this.modelYear = modelYear;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Not null-safe: the Integer is compared with the int 1, so a null status throws
     * NullPointerException when unboxed.
     */
    public boolean isAvailable() {
        // Only status 1 counts as available; 0, 2 or any other number returns false.
        return (status == 1);
    }

    public List<VehicleStat> getStats() {
        return stats;
    }

    public void setStats(final List<VehicleStat> stats) {
        this.stats = stats;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    /**
     * Writes the same field as setColorId, so the two setters are interchangeable.
     */
    public void setColorIdValue(String colorId) {
        this.colorId = colorId;
    }

    /**
     * Writes the same field as setDoorId.
     */
    public void setDoorIdValue(String doorId) {
        this.doorId = doorId;
    }

    public void setTransmissions(List<String> transmissions) {
        this.transmissions = transmissions;
    }

    /**
     * The gearbox names joined by ", ", or null when there is none.
     */
    public String getTransmission() {
        // An empty list returns null rather than an empty string. For example, ["Manual",
        // "Automatic"] becomes "Manual, Automatic".
        if (transmissions == null || transmissions.isEmpty()) return null;
        return android.text.TextUtils.join(", ", transmissions);
    }

    /**
     * Brand and model, the way the chat lists name a vehicle.
     */
    public String getName() {
        // Plain concatenation, so a null brand or parent model appears as the text "null" in the
        // result.
        return brand + " " + modelParent;
    }

    /**
     * Returns null when there are no photos. When the rewritten base URL is null or empty, the
     * first entry is returned as is. Otherwise the base and the entry are joined with no separator
     * added: a base ending in "/fotos/" plus "a.jpg" gives a value ending in "/fotos/a.jpg". Any
     * slash must therefore come from one of the two parts.
     */
    public String getFirstPhotoUrl() {
        final List<String> photos = this.getPhotos();
        if (photos == null || photos.size() == 0) return null;

        if (org.apache.commons.lang3.StringUtils.isEmpty(getPhotoUrl())) return photos.get(0);

        return getPhotoUrl() + photos.get(0);
    }

    /**
     * Builds a new payload Vehicle field by field from this one. Brand, model, parent model,
     * photos, tags, status, statistics and share data are not passed to it, so the payload carries
     * only the listed values.
     */
    public br.com.renvelia.revendas.payload.Vehicle toCar() {
        final br.com.renvelia.revendas.payload.Vehicle payload = new br.com.renvelia.revendas.payload.Vehicle();

        payload.setVersionId(this.versionId);
        payload.setVehicleId(this.id);
        payload.setSellerNote(this.categoryId);
        payload.setAccessories(this.accessories);
        payload.setAccessoryNames(this.accessoryNames);
        payload.setManufactureYear(this.manufactureYear);
        payload.setModelYear(this.modelYear);
        // The bank id is a fixed value, not one taken from this vehicle.
        payload.setBankId("44");
        payload.setFuelName(this.fuel);
        payload.setFuelId(this.fuelId);
        payload.setTypeId(this.typeId);
        payload.setColorName(this.colorName);
        payload.setColorId(this.colorId);
        payload.setPrice(this.price);
        payload.setInstallmentCount(this.installmentCount);
        payload.setInstallmentValue(this.installmentValue);
        payload.setObservation(this.observation);
        payload.setPriceTypeId(this.priceTypeId);
        payload.setDoorName(this.doors);
        payload.setDoorId(this.doorId);
        payload.setPlate(this.plate);
        payload.setMileage(this.mileage);
        // Mileage display is always switched on in the payload, whatever this vehicle holds.
        payload.setShowMileage(true);
        payload.setTransmissions(this.transmissions);

        return payload;
    }

}
