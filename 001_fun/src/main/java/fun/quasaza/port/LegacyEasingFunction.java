/*
 * Same shape as EasingFunction but a separate type: maps progress to an eased value.
 */
package fun.quasaza.port;

@FunctionalInterface
public interface LegacyEasingFunction {
    double ease(double progress);
}
