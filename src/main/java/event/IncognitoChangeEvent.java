package event;

/**
 * Posted when incognito browsing is turned on or off.
 */
public class IncognitoChangeEvent {
}
