/* Stand-in for the host CMS API (not the real host): base for voters that answer yes (1) or no (0). */
package info.magnolia.voting.voters;

import info.magnolia.voting.Voter;

public abstract class AbstractBoolVoter<T> implements Voter<T> {

    protected abstract boolean boolVote(T value);

    @Override
    public int vote(T value) {
        return boolVote(value) ? 1 : 0;
    }
}
