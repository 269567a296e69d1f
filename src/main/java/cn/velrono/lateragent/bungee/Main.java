/*
 * BungeeCord plugin entry point that runs the same sequence as the Bukkit one: load the agent
 * library, attach using the current PID, then block on AgentApi.latch until Agent.agentmain
 * releases it.
 */
package cn.velrono.lateragent.bungee;

import cn.velrono.lateragent.AgentApi;
import cn.velrono.lateragent.init.AgentLoader;
import cn.velrono.lateragent.init.Tools;

import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.AttachNotSupportedException;

import java.io.IOException;
import java.net.URISyntaxException;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public class Main extends Plugin implements Listener {
    @Override
    public void onEnable() {
        try {
            getLogger().info("Start to attach agent...");
            Tools.loadAgentLibrary();
            AgentLoader.attachSelfToJVM(Tools.getCurrentPID());
            // Agent.ready is set before countDown, so once await returns, AgentApi.ready() is true
            // and the register methods can be called.
            AgentApi.latch.await();
            getLogger().info("Later Agent Loaded!");
        } catch (IOException | AttachNotSupportedException | AgentLoadException | AgentInitializationException
                | IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException
                | URISyntaxException | InterruptedException e) {
            // Failures are only printed and logged, so the proxy keeps starting without the agent.
            e.printStackTrace();
            getLogger().info("Failed to load Later Agent");
        }
    }
}
