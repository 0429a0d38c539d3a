package com.dalteza.fusionapplication.feature.scanservice.idscanner;

import java.io.Serializable;

/** One earlier visit of a scanned user: its date text and how many people came. */
public class RecentVisitsModel implements Serializable {

    public final String dateTimePretty;
    public final int numberPeople;

    public RecentVisitsModel(String dateTimePretty, int numberPeople) {
        this.dateTimePretty = dateTimePretty;
        this.numberPeople = numberPeople;
    }
}
