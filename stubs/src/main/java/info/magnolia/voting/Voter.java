/* Stand-in for the host CMS API (not the real host): votes on a value; a positive vote means yes. */
package info.magnolia.voting;

public interface Voter<T> {

    int vote(T value);
}
