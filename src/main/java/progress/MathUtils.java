/*
 * Linear interpolation helpers: lerp turns fraction t into a value between min and max, and
 * inverseLerp turns a value back into its fraction.
 */
package progress;

public class MathUtils {

    public static float inverseLerp(float min, float max, float value) {
        return (value - min) / (max - min);
    }

    public static float lerp(float min, float max, float t) {
        return min + (max - min) * t;
    }
}
