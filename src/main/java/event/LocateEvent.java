package event;

/**
 * A request to locate the device, as LocationResolver subscribes to it. Locating is started by
 * calling LocationResolver directly, so nothing posts this event.
 */
public class LocateEvent {
}
