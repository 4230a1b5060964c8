// Stand-in for Minecraft 1.21.4 class_703 (Particle): a point moving by its slowing velocity each tick until its age runs out; drawing draws nothing.
package net.minecraft;

import java.util.concurrent.ThreadLocalRandom;

public class class_703 {
    protected double x, y, z, velocityX, velocityY, velocityZ;
    protected int age;
    protected final int maxAge = (int) (4.0F / (ThreadLocalRandom.current().nextFloat() * 0.9F + 0.1F));

    public class_703(double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
    }

    public void method_3070() {
        // Nothing pulls the particle down or stops it here; Minecraft's particle also falls by its
        // gravity and stops against blocks.
        age++;
        x += velocityX;
        y += velocityY;
        z += velocityZ;
        velocityX *= 0.98;
        velocityY *= 0.98;
        velocityZ *= 0.98;
    }

    public boolean method_3086() { return age < maxAge; }
}
