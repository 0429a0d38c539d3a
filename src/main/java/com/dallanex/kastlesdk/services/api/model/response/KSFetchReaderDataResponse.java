/*
 * Response that carries a KSAuthorizedReadersNetworkResponse in data plus three booleans: an
 * overall success flag and separate flags for authorizedReaderSuccessResponse and
 * nonBLEReaderSuccessResponse.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAuthorizedReadersNetworkResponse;

public class KSFetchReaderDataResponse extends KSServiceResponse {
    private KSAuthorizedReadersNetworkResponse data;
    private boolean success;

    /**
     * All three flags start false and are set separately, so success is not derived from these
     * two. A caller that needs every part to have worked must check each flag.
     */
    private boolean authorizedReaderSuccessResponse;
    private boolean nonBLEReaderSuccessResponse;

    public KSAuthorizedReadersNetworkResponse getData() {
        return data;
    }

    public boolean isAuthorizedReaderSuccessResponse() {
        return authorizedReaderSuccessResponse;
    }

    public boolean isNonBLEReaderSuccessResponse() {
        return nonBLEReaderSuccessResponse;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(KSAuthorizedReadersNetworkResponse data) {
        this.data = data;
    }

    public void setIsAuthorizedReaderSuccessResponse(boolean authorizedReaderSuccessResponse) {
        this.authorizedReaderSuccessResponse = authorizedReaderSuccessResponse;
    }

    public void setIsNonBLEReaderSuccessResponse(boolean nonBLEReaderSuccessResponse) {
        this.nonBLEReaderSuccessResponse = nonBLEReaderSuccessResponse;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
