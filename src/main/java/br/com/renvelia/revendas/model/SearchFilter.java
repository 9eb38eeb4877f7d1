/*
 * Holds the criteria of a vehicle search as set from code: keyword, brand, model, category, and
 * year, price and mileage ranges. It also holds a fuel type, a sort direction and a photos-only
 * switch. Range bounds and fuel are plain strings, so any parsing or checking happens where the
 * filter is consumed. It has no Gson annotations.
 */
package br.com.renvelia.revendas.model;

import android.content.Context;

import br.com.renvelia.revendas.size.Size;

public class SearchFilter {

    /**
     * Every string field starts null and stays so until its setter runs. An unset bound is
     * therefore seen as null by the getters.
     */
    private String keyword;
    private String brandName;
    private String modelName;
    private String category;
    private String yearFrom;
    private String yearTo;
    private String priceFrom;
    private String priceTo;
    private String mileageFrom;
    private String mileageTo;
    private String fuelType;
    /**
     * Both booleans default to false on a new filter.
     */
    private boolean sortAscending;
    private boolean onlyWithPhotos;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setYearFrom(String yearFrom) {
        this.yearFrom = yearFrom;
    }

    public void setPriceFrom(String priceFrom) {
        this.priceFrom = priceFrom;
    }

    public void setOnlyWithPhotos(boolean onlyWithPhotos) {
        this.onlyWithPhotos = onlyWithPhotos;
    }

    public String getPriceFrom() {
        return priceFrom;
    }

    public void setPriceTo(String priceTo) {
        this.priceTo = priceTo;
    }

    public String getPriceTo() {
        return priceTo;
    }

    public void setMileageFrom(String mileageFrom) {
        this.mileageFrom = mileageFrom;
    }

    public String getMileageFrom() {
        return mileageFrom;
    }

    public void setMileageTo(String mileageTo) {
        this.mileageTo = mileageTo;
    }

    public String getMileageTo() {
        return mileageTo;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setYearTo(String yearTo) {
        this.yearTo = yearTo;
    }

    public String getYearTo() {
        return yearTo;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getYearFrom() {
        return yearFrom;
    }

    public String getCategory() {
        return category;
    }

    public String getBrandName() {
        return brandName;
    }

    public boolean getOnlyWithPhotos() {
        return onlyWithPhotos;
    }

    public String getModelName() {
        return modelName;
    }

    public boolean getSortAscending() {
        return sortAscending;
    }

    /**
     * Reads the display density factor of the given context, for example 2.0 on an xhdpi screen,
     * and returns whatever string Size.largest gives for it. It uses no field of the filter and
     * only needs a context with resources.
     */
    public String getDensitySuffix(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Size.largest(density);
    }


    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }
}
