package com.caltalia.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "varmite.verity.entity.demon.goals.DemonWindowStalkGoal", remap = false)
public abstract class WindowScareDelayMixin {

    /**
     * Raises the tick threshold of 5 in the window stalk goal's tick to 35,
     * giving the window animation time to finish.
     */
    @ModifyConstant(
            method = "m_8037_",
            constant = @Constant(intValue = 5),
            remap = false
    )
    private int verityBody$letWindowAnimationFinish(int originalFlipTick) {
        // Every int constant 5 in m_8037_ is replaced, so any other 5 there also becomes 35.
        return 35;
    }
}
