package com.dalteza.fusionapplication.feature.servicerequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The IT service categories (getITServiceCategory) as ApiResponseParser.parseItRequestCategories
 * fills it: the reply's status and message and one entry per category tab.
 */
public class ITRequestCategoryModel {

    public String status;
    public String message;
    public List<ITServiceCategoryModel> listCategory = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ITServiceCategoryModel> getListCategory() {
        return listCategory;
    }
}
