package event;

/**
 * Posted after the user picks another search engine.
 */
public class SearchEngineChangedEvent {
}
