// Stand-in for the Paper API: the console, which holds every permission and keeps what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

public class ConsoleCommandSender implements CommandSender {

    public final List<Component> messages = new ArrayList<>();

    @Override
    public void sendMessage(Component message) {
        // Messages are kept in a list instead of logged, unlike Paper.
        messages.add(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
