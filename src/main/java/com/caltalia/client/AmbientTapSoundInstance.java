package com.caltalia.client;

import com.caltalia.CaltaLia;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * A short, self-stopping 3D sound instance for ambient tap cues.
 * Plays at the given position then stops itself after a fixed tick count.
 */
public class AmbientTapSoundInstance extends AbstractTickableSoundInstance {
    private int age;

    public AmbientTapSoundInstance(double x, double y, double z) {
        // Each instance gets its own random source.
        super(SoundEvent.m_262824_(new ResourceLocation(CaltaLia.MOD_ID, "ambient_tap")),
                SoundSource.AMBIENT, RandomSource.m_216327_());
        this.f_119578_ = false;
        this.f_119579_ = 0;
        this.f_119573_ = 0.72F;
        this.f_119574_ = 1.0F;
        this.f_119575_ = x;
        this.f_119576_ = y;
        this.f_119577_ = z;
        this.age = 0;
    }

    @Override
    public void m_7788_() {
        age++;
        // Stops on the 81st tick call, about four seconds at 20 ticks per second, whatever the
        // sound's length.
        if (age > 80) {
            m_119609_();
        }
    }
}
