package fun.quasaza.port;

/**
 * Expand/collapse progress of a setting group.
 */
public class Animation extends EasedAnimation {
}
