// Stand-in for the Paper API: the sounds the config names.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS
}
