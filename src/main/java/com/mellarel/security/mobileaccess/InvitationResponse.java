/*
 * Parses the JSON returned for an invitation into a registration target. It reads the register
 * href, credential id, facility name and id, and the registration requests. While reading the
 * requests it flags the invitation as second factor when any request's accepted policy asks for
 * user verification. Required fields are checked, and the requests are parsed into
 * FidoRegistrationRequest objects; any failure raises RegistrationError.InvalidResponse before any
 * field is assigned.
 */
package com.mellarel.security.mobileaccess;

import java.net.URI;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InvitationResponse
{
	private final URI mRegisterHref;
	private final int mFacilityId;
	private final List<FidoRegistrationRequest> mRegistrationRequests;
	private final String mId;
	private final String mName;
	private boolean mIsSecondFactor;

	/**
	 * Parses an invitation registration response
	 *
	 * @param json the json object response
	 * @throws RegistrationError If the invitation response fails to parse
	 */
	InvitationResponse(JSONObject json) throws RegistrationError
	{
		this(new JSONWrapper(json));
	}

	private InvitationResponse(JSONWrapper declaration) throws RegistrationError
	{
		// Parse Registration location.
		URI registerHref = declaration.get("register").get("href").asURI();
		String credentialId = declaration.get("credentialId").asString();
		// A missing facility name becomes an empty string rather than an error.
		String facilityName = declaration.get("facilityName").asStringOrDefault("");
		Integer facilityId = declaration.get("facilityId").asInteger();

		JSONWrapper registrationRequests = declaration.get("registrationRequests");
		Collection<JSONWrapper> listRequests = registrationRequests.asCollection();
		boolean isSecondFactorAccredited = false;

		// An absent or empty request list is rejected before the other required fields are
		// checked.
		if (listRequests == null || listRequests.isEmpty())
		{
			throw new RegistrationError.InvalidResponse("RegistrationResponse: registrationRequests is missing or contains nothing to register");
		}
		else
		{
			for (JSONWrapper request : listRequests)
			{
				// Each request is expected to be an array whose first element has
				// policy.accepted[0][0].userVerification.
				JSONWrapper registrationAttestationRequest = request.get(0);
				JSONWrapper policy = registrationAttestationRequest.get("policy");
				JSONWrapper accepted = policy.get("accepted").get(0);
				JSONWrapper requestUserVerification = accepted.get(0).get("userVerification");
				Integer userVerificationCode = requestUserVerification.asInteger();
				// any user verification other than 512 makes this a second factor
				if (userVerificationCode != null && userVerificationCode != FidoAuthenticatorPolicy.USER_VERIFY_NONE)
				{
					isSecondFactorAccredited = true;
				}
			}
		}

		if (registerHref == null)
		{
			throw new RegistrationError.InvalidResponse("InvitationResponse: register.href is missing or not a valid URI");
		}

		if (credentialId == null)
		{
			throw new RegistrationError.InvalidResponse("InvitationResponse: credentialId is missing");
		}

		if (facilityId == null)
		{
			throw new RegistrationError.InvalidResponse("InvitationResponse: facilityId is missing");
		}

		List<FidoRegistrationRequest> requests;

		try
		{
			// The same requests are read a second time as a raw JSONArray for the full parse.
			final JSONArray jsonRequests = registrationRequests.asJsonArray();
			if (jsonRequests == null)
			{
				throw new RegistrationError.InvalidResponse("InvitationResponse: registrationRequests is missing");
			}

			requests = FidoRegistrationRequest.parseJsonArray(jsonRequests);
		}
		catch (JSONException e)
		{
			// Format errors from the request parse are reported as InvalidResponse, like the other
			// failures.
			throw new RegistrationError.InvalidResponse("InvitationResponse: registrationRequests is not in a valid format");
		}

		// Fields are assigned only after every check and the request parse have succeeded.
		mId = credentialId;
		mName = facilityName;
		// Unboxing here cannot fail because a null facilityId was rejected above.
		mFacilityId = facilityId;
		mIsSecondFactor = isSecondFactorAccredited;
		mRegisterHref = registerHref;
		mRegistrationRequests = requests;
	}

	public int getFacilityId()
	{
		return mFacilityId;
	}

	String getFacilityName()
	{
		return mName;
	}

	public String getId()
	{
		return mId;
	}

	URI getRegisterHref()
	{
		return mRegisterHref;
	}

	List<FidoRegistrationRequest> getRegistrationRequests()
	{
		return mRegistrationRequests;
	}

	boolean isSecondFactor()
	{
		return mIsSecondFactor;
	}

	boolean isSingleFactor()
	{
		return true;
	}
}
