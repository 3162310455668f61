// Stand-in for the Paper API: a class that holds event handlers.
package org.bukkit.event;

public interface Listener {
}
