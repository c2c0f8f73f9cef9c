/*
 * A Mixin into VerityDemonEntity's static initializer that turns each 45.0 double constant into
 * 60.0. With remap=false, the target names are used exactly as written.
 */
package com.caltalia.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "varmite.verity.entity.demon.VerityDemonEntity", remap = false)
public abstract class BonePrepDelayMixin {

    @ModifyConstant(
            method = "<clinit>",
            constant = @Constant(doubleValue = 45.0D),
            remap = false
    )
    private static double verityBody$matchThreeSecondPreparation(double ignored) {
        return 60.0D;
    }
}
