/*
 * Base class with no members that LivingEntityTickEvent, PlayerMotionEvent and Render3DEvent
 * extend.
 */
package fun.quasaza.port;

public class Event {
}
