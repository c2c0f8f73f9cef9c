/*
 * Draws the scare entity as an animated mesh. Each frame it samples the entity's animation state,
 * turns the pose stack by the sampled yaw, and scales it. It then fills a mesh pose from
 * EnhancedAnimator, or from CombinedAnimator when that declines, and renders with a texture and
 * light chosen by the entity's scare kind.
 */
package com.caltalia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.caltalia.CaltaLia;
import com.caltalia.common.ScareEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class VerityExactRenderer extends EntityRenderer<Entity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation(CaltaLia.MOD_ID, "textures/entity/verity_demon.png");
    private static final ResourceLocation JUMPSCARE_TEXTURE = new ResourceLocation(CaltaLia.MOD_ID, "textures/entity/verity_jumpscare.png");
    /**
     * Sampled once per draw with the entity, yaw and partial tick; the sample feeds rotation,
     * scale and both animators.
     */
    private final AnimationTracker animationTracker = new AnimationTracker();

    public VerityExactRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.45F;
        // Called at construction, so the mesh is loaded before the first beginPose or render call.
        AnimatedMesh.ensureLoaded();
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        // HOUSE and TWIXXEL are the house jumpscare kinds and use the jumpscare texture. Every
        // other kind, including the death animations DEATH and CRASHOUT, uses the base texture.
        if (entity instanceof ScareEntity scare && (scare.getKind() == ScareEntity.HOUSE || scare.getKind() == ScareEntity.TWIXXEL)) {
            return JUMPSCARE_TEXTURE;
        }
        return TEXTURE;
    }

    @Override
    public void m_7392_(Entity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
        var sample = animationTracker.sample(entity, yaw, partialTicks);
        ExtraStateBridge.update(entity);
        poseStack.m_85836_();
        // The turn is 180 minus visualYaw, so a visualYaw of 0 turns 180 degrees and 90 turns 90.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - sample.visualYaw));

        // The fixed factor 2.05 multiplies the animator's body scale: a body scale of 1.0 gives
        // 2.05, and 0.5 gives 1.025.
        float scale = 2.05F * EnhancedAnimator.bodyScale(sample);
        poseStack.m_85841_(scale, scale, scale);
        AnimatedMesh.Pose pose = AnimatedMesh.beginPose();
        // CombinedAnimator fills the pose only when EnhancedAnimator.apply returns false.
        if (!EnhancedAnimator.apply(pose, sample)) {
            CombinedAnimator.apply(pose, sample);
        }
        int renderLight = packedLight;
        if (entity instanceof ScareEntity scare && (scare.getKind() == ScareEntity.HOUSE || scare.getKind() == ScareEntity.TWIXXEL)) {
            // Full brightness for jumpscare kinds
            renderLight = 15728880;
        }
        // The texture comes from m_5478_, so the jumpscare kinds get both the jumpscare texture
        // and the full-brightness light.
        AnimatedMesh.render(poseStack, buffer, this.m_5478_(entity), pose, renderLight);
        poseStack.m_85849_();
    }
}
