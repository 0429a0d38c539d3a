package com.dalteza.fusionapplication.feature.servicerequest;

import java.util.List;

/** One IT service category: its name, the address requests go to, and its sub-categories. */
public class ITServiceCategoryModel {

    public String category;
    public String email;
    public List<ITServiceSubCategoryModel> listSubCategory;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setListSubCategory(List<ITServiceSubCategoryModel> listSubCategory) {
        this.listSubCategory = listSubCategory;
    }
}
