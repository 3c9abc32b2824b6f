package com.renrera.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson reply of one page of the ad lists.
 */
public class TopRatedMovies {
    @SerializedName(value = "all_ads", alternate = {"results"})
    private ArrayList<AllAdvertisesModel> results = new ArrayList<>();

    public ArrayList<AllAdvertisesModel> getResults() { return results; }
}
