package constants;

/**
 * The offer_type values of an offer (getOffer): a LIMITED offer may be redeemed a set number of
 * times per user (user_redemption_limit), an UNLIMITED one any number of times. Compared without
 * regard to case.
 */
public final class OfferTypes {
    public static final String LIMITED = "limited";
    public static final String UNLIMITED = "unlimited";

    private OfferTypes() {
    }
}
