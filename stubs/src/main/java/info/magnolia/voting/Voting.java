/* Stand-in for the host CMS API (not the real host): how a set of voters' votes combine. */
package info.magnolia.voting;

public enum Voting {

    /** The lowest vote: positive only when every voter says yes; 0 without voters. */
    AND,
    /** The highest vote: positive when any voter says yes; 0 without voters. */
    OR;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public int vote(Voter[] voters, Object value) {
        if (voters.length == 0) {
            return 0;
        }
        int result = this == AND ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        for (Voter voter : voters) {
            int vote = voter.vote(value);
            result = this == AND ? Math.min(result, vote) : Math.max(result, vote);
        }
        return result;
    }
}
