// Stand-in for Minecraft 1.21.4 class_284 (GlUniform, intermediary name): only the members this project calls; values are kept, nothing is uploaded.
package net.minecraft;

public class class_284 {
    private final String name;
    private final float[] floatValues;
    private final int[] intValues;

    public class_284(String name, int count) {
        this.name = name;
        this.floatValues = new float[count];
        this.intValues = new int[count];
    }

    public void method_1251(float value) { floatValues[0] = value; }

    public void method_1255(float x, float y) { floatValues[0] = x; floatValues[1] = y; }

    public void method_1249(float x, float y, float z) { floatValues[0] = x; floatValues[1] = y; floatValues[2] = z; }

    public void method_35657(float x, float y, float z, float w) {
        floatValues[0] = x; floatValues[1] = y; floatValues[2] = z; floatValues[3] = w;
    }

    public void method_35649(int value) { intValues[0] = value; }
}
