/*
 * A category's id, name and image, with the list of its SubCategoryModel entries.
 */
package com.renrera.app.models;

import java.util.ArrayList;

public class CategoryModel {
    private int id;
    private String name;
    private String image;
    /**
     * Stored by reference as passed, and null until set. Changes made through the getter's list
     * show here.
     */
    private ArrayList<SubCategoryModel> subCategoryModels;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public ArrayList<SubCategoryModel> getSubCategoryModels() { return subCategoryModels; }
    public void setSubCategoryModels(ArrayList<SubCategoryModel> subCategoryModels) { this.subCategoryModels = subCategoryModels; }
}
