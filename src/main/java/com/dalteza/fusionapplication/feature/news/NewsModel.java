package com.dalteza.fusionapplication.feature.news;

import java.util.ArrayList;
import java.util.List;

/**
 * The news reply (legacy "news" call) as ApiResponseParser.parseNews fills it: status, message,
 * the header text and the articles.
 */
public class NewsModel {

    public String status;
    public String message;
    public String headerText;
    public ArrayList<ArticleModel> listNews;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setListNews(List<ArticleModel> listNews) {
        this.listNews = listNews == null ? null : new ArrayList<>(listNews);
    }
}
