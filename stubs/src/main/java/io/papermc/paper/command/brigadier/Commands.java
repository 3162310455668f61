// Stand-in for the Paper API: the command registrar, holding each command under its label and aliases.
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Commands {

    private final Map<String, BasicCommand> commands = new HashMap<>();

    /**
     * The description is ignored, unlike Paper, which uses it as the help text.
     */
    public void register(String label, String description, Collection<String> aliases, BasicCommand command) {
        commands.put(label, command);
        aliases.forEach(alias -> commands.put(alias, command));
    }

    /** Host side: the command under that label or alias, or null. */
    public BasicCommand getCommand(String label) {
        return commands.get(label);
    }
}
