package com.dalteza.fusionapplication.customview;

/**
 * How a CustomMaterialButton is drawn: filled with the accent colour, outlined, or filled red for a
 * destructive action (cancel a booking or an order).
 */
public enum ButtonStyle {
    FILLED,
    OUTLINED,
    DESTRUCTIVE
}
