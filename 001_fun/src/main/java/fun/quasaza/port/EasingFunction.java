/*
 * Maps an animation progress value to an eased value, and can be written as a lambda.
 */
package fun.quasaza.port;

@FunctionalInterface
public interface EasingFunction {
    double ease(double progress);
}
