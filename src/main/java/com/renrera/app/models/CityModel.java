/*
 * Pairs a city's id and name with stateCountryID, each stored as the caller sets it. The int
 * fields read 0 until they are set.
 */
package com.renrera.app.models;

public class CityModel {
    private int stateCountryID;
    private int cityID;
    private String cityName;

    public int getStateCountryID() { return stateCountryID; }
    public void setStateCountryID(int stateCountryID) { this.stateCountryID = stateCountryID; }
    public int getCityID() { return cityID; }
    public void setCityID(int cityID) { this.cityID = cityID; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
}
