package org.bukkit.plugin.java;

import java.util.logging.Logger;

/**
 * Stand-in for the Bukkit API's JavaPlugin, which no registry serves: only the members the plug-in calls.
 */
public abstract class JavaPlugin {
    private final Logger logger = Logger.getLogger(getClass().getName());

    public void onEnable() {
    }

    public Logger getLogger() {
        return logger;
    }
}
