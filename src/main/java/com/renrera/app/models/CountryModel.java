/*
 * Stores two separate int ids, countryID and id, with a name and the CityModel list exactly as
 * passed to the setters.
 */
package com.renrera.app.models;

import java.util.ArrayList;

/**
 * A region (state) with its cities.
 */
public class CountryModel {
    private int countryID;
    private int id;
    private String countryName;
    private ArrayList<CityModel> cityModels;

    public void setCountryID(int countryID) { this.countryID = countryID; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    /**
     * The list is kept by reference, not copied.
     */
    public void setCityModels(ArrayList<CityModel> cityModels) { this.cityModels = cityModels; }
}
