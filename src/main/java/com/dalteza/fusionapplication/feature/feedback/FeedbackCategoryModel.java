package com.dalteza.fusionapplication.feature.feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedbackCategory reply as ApiResponseParser.parseFeedbackCategories fills it: status and
 * message, and the categories, each itself a FeedbackCategoryModel with an id and a title.
 */
public class FeedbackCategoryModel {

    public String status;
    public String message;
    public String id;
    public String category;
    public List<FeedbackCategoryModel> listCategory = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setListCategory(List<FeedbackCategoryModel> listCategory) {
        this.listCategory = listCategory;
    }
}
