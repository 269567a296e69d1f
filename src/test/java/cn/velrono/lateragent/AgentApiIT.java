/*
 * Integration tests for AgentApi run against the packaged jar, in two ways. Main is enabled once
 * before all tests, and the in-process tests then use its Instrumentation directly. The other
 * tests start separate JVMs through run and match their combined output against a pattern. The
 * main method acts as such a JVM: it prints AgentApi.ready(), hands its arguments to BukkitHost,
 * then calls four AgentApi methods and prints the message of each IllegalStateException.
 */
package cn.velrono.lateragent;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.instrument.ClassFileTransformer;
import java.lang.invoke.MethodHandles;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Failsafe runs this on the packaged jar, with -Djdk.attach.allowAttachSelf=true
class AgentApiIT {
    static final String JAR = "target/later-agent-1.0.jar";
    /**
     * A concurrent set, because transform may be called from whichever thread loads a class.
     */
    final Set<String> seen = ConcurrentHashMap.newKeySet();
    final ClassFileTransformer recorder = new ClassFileTransformer() {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                byte[] bytes) {
            seen.add(name);
            // Returning null keeps the class bytes unchanged.
            return null;
        }
    };

    @BeforeAll
    static void enable() {
        new Main().onEnable();
    }

    // A Bukkit host that tells if the agent is ready before the plug-in is enabled, and what AgentApi answers after
    public static void main(String[] args) throws Exception {
        System.out.println("ready before enable: " + AgentApi.ready());
        stubs.BukkitHost.main(args);
        ClassFileTransformer transformer = new ClassFileTransformer() {};
        // Each call gets its own try, so one failure does not skip the rest;
        // startThatCannotAttachGoesOn expects exactly four not-ready messages, one per call.
        for(Runnable call : List.<Runnable>of(() -> AgentApi.register(transformer), AgentApi::retransformLoaded,
                () -> AgentApi.unregister(transformer), AgentApi::getInstrumentation))
            try {
                call.run();
            } catch(IllegalStateException e) {
                System.out.println(e.getMessage());
            }
    }

    // Starts a host as README does
    static void run(String args, String expected) throws Exception {
        // The command is split on single spaces, so no argument may contain one.
        Process process = new ProcessBuilder(("java -Djdk.attach.allowAttachSelf=true -cp target/test-classes:"
                + "stubs/target/*:stubs/target/dependency/* " + args).split(" ")).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), out);
        // (?s) lets . cross line breaks, so the expected pieces only need to appear in order.
        assertTrue(out.matches("(?s).*" + expected + ".*"), out);
    }

    @Test
    void bukkitStartAttachesTheAgent() {
        assertTrue(AgentApi.getInstrumentation().isRetransformClassesSupported());
    }

    @Test
    void startThatCannotAttachGoesOn() throws Exception {
        // Attaching is switched off here, so the output must show the attach error, the failed
        // load, then main's four caught messages.
        run("-Djdk.attach.allowAttachSelf=false -cp target/test-classes:" + JAR + ":stubs/target/* "
                + AgentApiIT.class.getName() + " " + JAR,
                "Can not attach to current VM.*Failed to load Later Agent(.*Agent is not ready to transform){4}");
    }

    @Test
    void bungeeStartAttachesTheAgent() throws Exception {
        run("stubs.BungeeHost target", "\\[LaterAgent] Start to attach.*\\[LaterAgent] Later Agent Loaded!");
    }

    @Test
    void javaagentRunsPremainBeforeAnyPlugin() throws Exception {
        // With -javaagent the agent is in place before main runs, so ready() is already true
        // before the plug-in is enabled.
        run("-javaagent:" + JAR + " " + AgentApiIT.class.getName() + " " + JAR,
                "ready before enable: true.*Start to attach agent\\.\\.\\..*Later Agent Loaded!");
    }

    @Test
    void transformerSeesClassesLoadedUntilUnregistered() {
        // Nothing loads local classes before the test does
        class Later {
        }
        class AfterUnregister {
        }
        AgentApi.register(recorder, false);
        // Transformers receive internal names with slashes, hence the replace.
        assertTrue(seen.contains(new Later().getClass().getName().replace('.', '/')));
        AgentApi.unregister(recorder);
        // AfterUnregister is loaded only after the recorder is removed, so it must be absent.
        assertFalse(seen.contains(new AfterUnregister().getClass().getName().replace('.', '/')));
    }

    @Test
    void retransformPassesLoadedClassesAgain() throws Exception {
        // A hidden class cannot be modified: it is logged and the loop goes on
        class Hidden {
        }
        MethodHandles.lookup().defineHiddenClass(ClassLoader.getSystemResourceAsStream(
                Hidden.class.getName().replace('.', '/') + ".class").readAllBytes(), false);
        AgentApi.register(recorder, true, true);
        AgentApi.unregister(recorder);
        // This test class was loaded before register, so it only reaches the recorder by being
        // passed again.
        assertTrue(seen.contains("cn/velrono/lateragent/AgentApiIT"));
        assertFalse(seen.contains("java/lang/String"));
    }
}
