package tortanix

import java.io.Serializable

/**
 * Reply to InviteTokensApi.createInviteToken; nothing in the tree reads its fields.
 */
class InviteTokenResponse : Serializable
