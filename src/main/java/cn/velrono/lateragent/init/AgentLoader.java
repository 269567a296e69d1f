/*
 * Loads the jar this class came from into another running JVM as an agent, attaching to that JVM
 * by process id through the Attach API and detaching again whether or not the load succeeds.
 */
package cn.velrono.lateragent.init;

import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

public class AgentLoader {
    // Loads the jar holding this class as the agent of that JVM
    public static void attachSelfToJVM(String pid) throws IOException, AttachNotSupportedException,
            AgentLoadException, AgentInitializationException, URISyntaxException {
        // The code source location points at the jar only when the class was loaded from one;
        // turning it into a File through a URI decodes escaped characters in the path.
        File jar = new File(AgentLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        VirtualMachine vm = VirtualMachine.attach(pid);
        try {
            vm.loadAgent(jar.getAbsolutePath());
        } finally {
            // Detaching in finally frees the attach connection even when loadAgent throws.
            vm.detach();
        }
    }
}
