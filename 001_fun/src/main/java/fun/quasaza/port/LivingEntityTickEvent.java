/*
 * Event type with no data of its own beyond the Event base.
 */
package fun.quasaza.port;

public class LivingEntityTickEvent extends Event {
}
