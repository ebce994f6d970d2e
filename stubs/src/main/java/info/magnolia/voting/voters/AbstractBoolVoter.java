/* Stand-in for the host CMS API (not the real host): base for voters that answer yes or no. */
package info.magnolia.voting.voters;

import info.magnolia.voting.Voter;

/**
 * Votes 1 for yes and 0 for no; {@code not} turns the answer around.
 */
public abstract class AbstractBoolVoter<T> implements Voter<T> {

    private boolean not;

    public boolean isNot() {
        return not;
    }

    public void setNot(boolean not) {
        this.not = not;
    }

    protected abstract boolean boolVote(T value);

    @Override
    public int vote(T value) {
        return boolVote(value) != not ? 1 : 0;
    }
}
