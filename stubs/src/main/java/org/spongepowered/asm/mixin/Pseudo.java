// Stand-in for Mixin's @Pseudo annotation (the target class may be absent).
package org.spongepowered.asm.mixin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Pseudo {
}
