package com.dalteza.fusionapplication.data.model;

import java.util.ArrayList;

/**
 * A list reply; ApiRequestClient fills successMessage from the envelope.
 */
public class CBREList<T> extends ArrayList<T> {
    public String successMessage;
}
