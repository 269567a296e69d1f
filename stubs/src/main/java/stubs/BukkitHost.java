package stubs;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Bukkit server: loads the plug-in jar given in a class loader of its own, creates the class
 * that its plugin.yml names as main and enables it.
 */
public class BukkitHost {
    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()},
                BukkitHost.class.getClassLoader());
        Properties description = new Properties();
        description.load(loader.findResource("plugin.yml").openStream());
        ((JavaPlugin) loader.loadClass(description.getProperty("main")).getDeclaredConstructor().newInstance())
                .onEnable();
    }
}
