package co.rallaro.sdk.api;

import java.util.List;

/** The server's answer to a fixture's health: the commands for it and any update. */
public class HealthResponse {
    public List<Command> commands;
    public UpdateAvailable updateAvailable;
}
