package info.magnolia.personalization.cookie;

import java.util.HashMap;

import javax.servlet.http.Cookie;

/**
 * Trait which represents a map of all cookies sent by the client.
 *
 */
public class Cookies extends HashMap<String, Cookie> {
}
