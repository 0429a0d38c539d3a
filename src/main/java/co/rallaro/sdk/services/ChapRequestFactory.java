package co.rallaro.sdk.services;

/** Makes the CHAP message object of a raw message's type. */
final class ChapRequestFactory {
    private ChapRequestFactory() {
    }

    /** Null for an unknown type. */
    static BaseChapMessage getChapRequest(BaseChapMessage.ChapMessageType type, byte[] value) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case V1_REQUEST:
            case V2_REQUEST:
                return new ChapRequest(value);
            case V2_RESPONSE_FEEDBACK:
                return new ChapResponseFeedback(value);
            case V2_INTENT_FEEDBACK:
                return new ChapIntentFeedback(value);
            default:
                return null;
        }
    }
}
