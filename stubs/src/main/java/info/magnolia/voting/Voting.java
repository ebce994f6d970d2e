/* Stand-in for the host CMS API (not the real host): how a set of voters' votes combine. */
package info.magnolia.voting;

/** AND gives the lowest vote, OR the highest; 0 without voters. */
public enum Voting {
    AND,
    OR;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public int vote(Voter[] voters, Object value) {
        int result = voters.length == 0 ? 0 : this == AND ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        for (Voter voter : voters) {
            int vote = voter.vote(value);
            result = this == AND ? Math.min(result, vote) : Math.max(result, vote);
        }
        return result;
    }
}
