// Stand-in for the host (Minecraft 1.20.1): the sound categories.
package net.minecraft.sounds;

public enum SoundSource { MASTER, HOSTILE, AMBIENT, PLAYERS }
