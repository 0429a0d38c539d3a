package com.dalteza.fusionapplication.data.model;

import java.io.Serializable;

/**
 * Base of the typed response objects; ApiRequestClient fills successMessage from the envelope.
 */
public class BaseResponse implements Serializable {
    public String successMessage;
}
