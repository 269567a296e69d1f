/*
 * Bukkit plugin entry point. On enable it loads the agent library through Tools, passes the
 * current process ID to AgentLoader.attachSelfToJVM, then waits on AgentApi.latch until
 * Agent.agentmain counts it down.
 */
package cn.velrono.lateragent;

import cn.velrono.lateragent.init.AgentLoader;
import cn.velrono.lateragent.init.Tools;

import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.AttachNotSupportedException;

import java.io.IOException;
import java.net.URISyntaxException;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
    @Override
    public void onEnable() {
        try {
            getLogger().info("Start to attach agent...");
            Tools.loadAgentLibrary();
            AgentLoader.attachSelfToJVM(Tools.getCurrentPID());
            // await has no timeout, so if agentmain never runs, the enabling thread stays blocked
            // here.
            AgentApi.latch.await();
            getLogger().info("Later Agent Loaded!");
        } catch (IOException | AttachNotSupportedException | AgentLoadException | AgentInitializationException
                | IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException
                | URISyntaxException | InterruptedException e) {
            // The failure is not rethrown, so onEnable returns normally; if agentmain never ran,
            // later AgentApi calls throw IllegalStateException.
            e.printStackTrace();
            getLogger().info("Failed to load Later Agent");
        }
    }
}
