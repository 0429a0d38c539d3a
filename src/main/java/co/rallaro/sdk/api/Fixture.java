package co.rallaro.sdk.api;

import java.util.List;

/**
 * A fixture (reader) as the server returns it after a change, with the commands that carry the
 * change to the fixture.
 */
public class Fixture {
    public String id;
    public Name name;
    public String orgId;
    public List<Command> commands;

    private Command getCommand(String commandId) {
        if (commands != null) {
            for (Command command : commands) {
                if (command != null && commandId.equals(command.id)) {
                    return command;
                }
            }
        }
        return null;
    }

    public Command getConfigureNetworkCommand() {
        return getCommand(Command.COMMAND_CONFIGURE_NETWORK);
    }

    public Command getConfigureNetworkHostCommand() {
        return getCommand(Command.COMMAND_CONFIGURE_NETWORK_HOST);
    }

    public Command getConfigureIdCommand() {
        return getCommand(Command.COMMAND_CONFIGURE_ID);
    }
}
