/*
 * agentmain, which premain also calls, stores the Instrumentation, adds a retransform-capable
 * Transformer, then sets ready and releases AgentApi.latch so that waiting plugins continue.
 */
package cn.velrono.lateragent.init;

import cn.velrono.lateragent.AgentApi;

import java.lang.instrument.Instrumentation;

public class Agent {
    public static Instrumentation insturment;
    public static boolean ready = false;

    public static void agentmain(final String agentArgs, final Instrumentation insturment) {
        Agent.insturment = insturment;
        insturment.addTransformer(new Transformer(), true);

        ready = true;
        AgentApi.latch.countDown();
    }

    public static void premain(final String agentArgs, final Instrumentation insturment) {
        agentmain(agentArgs, insturment);
    }
}
