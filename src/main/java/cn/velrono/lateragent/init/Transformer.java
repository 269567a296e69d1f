package cn.velrono.lateragent.init;

import java.lang.instrument.ClassFileTransformer;

/**
 * The agent's own transformer: it leaves every class as it is (the default transform returns null).
 */
public class Transformer implements ClassFileTransformer {
}
