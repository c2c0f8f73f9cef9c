// Stand-in for the host (Minecraft 1.20.1): the particle the scare entity sends when it ends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123762_ = new SimpleParticleType();

    private ParticleTypes() {
    }
}
