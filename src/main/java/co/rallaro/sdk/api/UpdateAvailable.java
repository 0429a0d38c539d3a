package co.rallaro.sdk.api;

import java.util.List;

/**
 * A software or firmware update the server has for a fixture, with the commands that install it.
 */
public class UpdateAvailable {
    public enum UpdateType {
        NONE,
        SW,
        FW
    }

    public String url;
    public List<Command> commands;

    private Command getCommand(String id) {
        if (commands != null) {
            for (Command command : commands) {
                if (command != null && id.equals(command.id)) {
                    return command;
                }
            }
        }
        return null;
    }

    public Command getUpdateSwCommand() {
        return getCommand(Command.COMMAND_UPDATE_SW);
    }

    public Command getUpdateFwCommand() {
        return getCommand(Command.COMMAND_UPDATE_FW);
    }

    /** SW or FW by the update command among the commands, else NONE. */
    public UpdateType getUpdateType() {
        if (commands != null) {
            for (Command command : commands) {
                if (command != null && Command.COMMAND_UPDATE_FW.equals(command.id)) {
                    return UpdateType.FW;
                }
                if (command != null && Command.COMMAND_UPDATE_SW.equals(command.id)) {
                    return UpdateType.SW;
                }
            }
        }
        return UpdateType.NONE;
    }
}
