package com.dalteza.fusionapplication.feature.comfy.complete;

import java.io.Serializable;

/**
 * What the comfy complete screen shows: the server's message, whether the location was saved, and
 * the comfort action that was reported (too hot, comfortable or too cold).
 */
public class ComfyCompleteViewModel implements Serializable {

    public final String message;
    public final boolean success;
    public final int comfyAction;

    public ComfyCompleteViewModel(String message, boolean success, int comfyAction) {
        this.message = message;
        this.success = success;
        this.comfyAction = comfyAction;
    }
}
