package org.bukkit.event;

/**
 * Stand-in for the Bukkit API's Listener, which no registry serves.
 */
public interface Listener {
}
