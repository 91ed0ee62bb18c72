package event;

/**
 * A city search that could not be made, as the city search screen subscribes to it. A failed
 * search is posted as a CitySearchEvent without cities; nothing posts this event.
 */
public class CitySearchErrorEvent {
}
