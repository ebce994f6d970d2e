package info.magnolia.personalization.geoip;

import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.voting.voters.AbstractBoolVoter;

/**
 * Votes yes when the visitor's {@link Country} trait is the configured country. The configuration stores the code in
 * lower case ("gb"), the database answers in upper case ("GB"), so the codes are compared ignoring case.
 */
public class CountryVoter extends AbstractBoolVoter<TraitCollector> {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    protected boolean boolVote(TraitCollector traitCollector) {
        Country country = traitCollector.getTrait(Country.class);
        return country != null && value != null && value.equalsIgnoreCase(country.getCountryIsoCode());
    }
}
