package com.dalteza.fusionapplication.data;

import dh.c_2;

/**
 * Holds a single string, annotated with the name response.
 */
public class ResponseEnvelope {
    @c_2("response")
    public String response;
}
