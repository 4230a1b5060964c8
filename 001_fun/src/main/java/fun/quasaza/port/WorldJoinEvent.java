/*
 * An event type with no fields, told apart from other events only by its class.
 */
package fun.quasaza.port;

public class WorldJoinEvent extends Event {
}
