/*
 * Wraps one CommandSettings value as its only field, null until set.
 */
package co.rallaro.sdk.api;

public class CommandRequest {
    public CommandSettings commandSettings;
}
