// Stand-in for Mixin's @Inject annotation, written for this mod's calls.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
    String[] method() default {};
    At[] at();
    boolean cancellable() default false;
    int require() default -1;
}
