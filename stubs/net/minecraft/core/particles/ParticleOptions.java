// Stand-in for the host (Minecraft 1.20.1): what a particle effect is made of.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
