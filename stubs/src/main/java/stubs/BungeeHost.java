package stubs;

import java.io.File;
import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.PluginManager;

import static org.mockito.Mockito.*;

/**
 * Stand-in for a BungeeCord proxy: a mocked ProxyServer with a real Logger, and the API's own PluginManager
 * enabling the plug-ins in the folder given as argument.
 */
public class BungeeHost {
    public static void main(String[] args) {
        ProxyServer proxy = mock(ProxyServer.class);
        when(proxy.getLogger()).thenReturn(Logger.getLogger("BungeeCord"));
        ProxyServer.setInstance(proxy);
        PluginManager manager = new PluginManager(proxy);
        manager.detectPlugins(new File(args[0]));
        manager.loadPlugins();
        manager.enablePlugins();
    }
}
