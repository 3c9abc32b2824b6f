/*
 * Wraps a single profession name, null until setProfessionName is called.
 */
package com.renrera.app.models;

public class ProfessionsModel {
    private String professionName;

    public String getProfessionName() { return professionName; }
    public void setProfessionName(String professionName) { this.professionName = professionName; }
}
