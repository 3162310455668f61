// Stand-in for the Paper API: a simple command with arguments and suggestions.
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.List;

public interface BasicCommand {

    void execute(CommandSourceStack stack, String[] args);

    default Collection<String> suggest(CommandSourceStack stack, String[] args) {
        return List.of();
    }
}
