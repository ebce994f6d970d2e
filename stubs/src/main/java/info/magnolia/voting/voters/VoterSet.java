/* Stand-in for the host CMS API (not the real host): a voter made of voters, combined with AND or OR. */
package info.magnolia.voting.voters;

import info.magnolia.voting.Voter;
import info.magnolia.voting.Voting;

import java.util.ArrayList;
import java.util.List;

public class VoterSet<T> implements Voter<T> {

    private final List<Voter<T>> voters = new ArrayList<>();
    private Voting voting = Voting.AND;

    public Voter[] getVoters() {
        return voters.toArray(new Voter[0]);
    }

    public void addVoter(Voter<T> voter) {
        voters.add(voter);
    }

    public Voting getVoting() {
        return voting;
    }

    public void setVoting(Voting voting) {
        this.voting = voting;
    }

    /** Configured as property op: "or" (any case) means OR, anything else AND. */
    public void setOp(String op) {
        this.voting = "or".equalsIgnoreCase(op) ? Voting.OR : Voting.AND;
    }

    @Override
    public int vote(T value) {
        return voting.vote(getVoters(), value);
    }
}
