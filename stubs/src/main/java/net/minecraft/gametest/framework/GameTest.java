// Stand-in for Minecraft 1.20.1's GameTest annotation, written for this mod's calls.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Vanilla's annotation has more elements than these, such as required and setupTicks.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** Template: the structure the test runs in. */
    String m_177046_() default "";

    /** Batch: tests of one batch run together, batches one after another. */
    String m_177043_() default "defaultBatch";

    /** Timeout in ticks. */
    int m_177042_() default 100;
}
