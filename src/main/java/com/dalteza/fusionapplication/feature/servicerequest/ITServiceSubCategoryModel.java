/*
 * Two mutable strings, written through the setters or directly; neither is checked, so either may
 * stay null.
 */
package com.dalteza.fusionapplication.feature.servicerequest;

/** One IT service sub-category and its description. */
public class ITServiceSubCategoryModel {

    public String subCategory;
    public String description;

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
