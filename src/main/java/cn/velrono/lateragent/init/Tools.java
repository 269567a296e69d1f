package cn.velrono.lateragent.init;

public class Tools {
    /**
     * On Java 9 and later the jdk.attach module loads its own native library, so there is nothing to load.
     */
    public static void loadAgentLibrary() throws IllegalAccessException, NoSuchFieldException {
    }

    // In the form VirtualMachine.attach takes
    public static String getCurrentPID() {
        return String.valueOf(ProcessHandle.current().pid());
    }
}
