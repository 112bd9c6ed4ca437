/*
 * Scatters 100 starfield particles at random positions into one particle group, registers that
 * group with the shared animation manager, and draws the group whenever render is called.
 */
package zzz.com.fs.starfarer.prototype.junk;

import com.fs.graphics.anim.AnimationManager;
import com.fs.graphics.particle.DynamicParticleGroup;

public class StarfieldBackground
{
    private DynamicParticleGroup particleGroup;

    public StarfieldBackground()
    {
        particleGroup = new DynamicParticleGroup();
        for (int i = 0; i < 100; i++)
        {
            float x = (float) Math.random() * 3000;
            float y = (float) Math.random() * 3000;
            // Subtracting 1000 puts each coordinate in [-1000, 2000); for example, a random value
            // of 0.5 gives 1500 - 1000 = 500.
            CombatStarfieldParticle particle = new CombatStarfieldParticle(x - 1000, y - 1000);
            particleGroup.add(particle);
        }
        AnimationManager.getInstance().addAnimation(particleGroup);
    }

    public void render()
    {
        particleGroup.render(0, 0);
    }
}
