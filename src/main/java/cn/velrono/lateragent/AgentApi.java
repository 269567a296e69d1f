/*
 * Static helpers over the Instrumentation that Agent stores. Each call first runs checkIfReady,
 * which throws IllegalStateException until Agent.ready is set, then adds, removes or retransforms
 * through Agent.insturment. The latch is shared with both plugin entry points, which wait on it
 * until agentmain counts it down.
 */
package cn.velrono.lateragent;

import cn.velrono.lateragent.init.Agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.util.concurrent.CountDownLatch;

public class AgentApi {
    /**
     * Starts at one and is counted down once by Agent.agentmain, so awaiting it blocks until the
     * Instrumentation has been stored.
     */
    public static volatile CountDownLatch latch = new CountDownLatch(1);

    public static boolean ready() {
        return Agent.ready;
    }
    public static Instrumentation getInstrumentation() {
        checkIfReady();
        return Agent.insturment;
    }

    public static void register(ClassFileTransformer transformer) {
        register(transformer, false, false);
    }
    public static void register(ClassFileTransformer transformer, boolean canRetransform) {
        register(transformer, canRetransform, false);
    }
    /**
     * canRetransform goes to addTransformer; doRetransform then runs retransformLoaded so that
     * classes already loaded also pass through the new transformer.
     */
    public static void register(ClassFileTransformer transformer, boolean canRetransform,
                                boolean doRetransform) {
        checkIfReady();
        Agent.insturment.addTransformer(transformer, canRetransform);
        if(doRetransform) retransformLoaded();
    }
    public static void unregister(ClassFileTransformer transformer) {
        checkIfReady();
        Agent.insturment.removeTransformer(transformer);
    }
    public static void retransformLoaded() {
        checkIfReady();
        // Skips bootstrap classes (same loader as String), arrays, primitives and synthetic classes
        for(Class<?> clazz : Agent.insturment.getAllLoadedClasses())
            if(clazz.getClassLoader() != "".getClass().getClassLoader()
                    && !clazz.isArray() && !clazz.isPrimitive() && !clazz.isSynthetic())
                try {
                    // Classes are retransformed one at a time, so an UnmodifiableClassException is
                    // printed and the loop moves on to the remaining classes.
                    Agent.insturment.retransformClasses(clazz);
                } catch (UnmodifiableClassException e) {
                    e.printStackTrace();
                }
    }

    public static void checkIfReady() throws IllegalStateException {
        if(!ready()) throw new IllegalStateException("Agent is not ready to transform");
    }
}
