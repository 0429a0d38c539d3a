/*
 * Sends the app's HTTP calls through Volley and hands each parsed result to a listener channel.
 * The request methods record the caller's context, build a URL from AppConsts.apiUrl plus an
 * endpoint, take the auth token from the session cache, and pass ApiRequest the names of a success
 * handler and an error handler on this object. Those handlers run when the reply arrives. A
 * success handler screens the reply with UserUtils.isInvalidResponse, parses it with
 * ApiResponseParser and delivers the model to one listener singleton, while an error handler
 * delivers null. The fields context, source and createUserMode are shared by every call and read
 * later by the handlers, so a handler sees whatever the most recent request method stored. A
 * building-data reply also updates the session cache and the global PolicyManager.
 */
package com.dalteza.fusionapplication.managers;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.common.base.SessionCache;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.data.model.AuthModel;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.ClientModel;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.data.model.response.ResponseModel;
import com.dalteza.fusionapplication.data.model.response.policy.PolicyResponse;
import com.dalteza.fusionapplication.data.policy.Policies;
import com.dalteza.fusionapplication.feature.buildinginfo.BuildingInfoModel;
import com.dalteza.fusionapplication.feature.feedback.FeedbackCategoryModel;
import com.dalteza.fusionapplication.feature.news.NewsModel;
import com.dalteza.fusionapplication.feature.noticeboard.NoticeBoardModel;
import com.dalteza.fusionapplication.feature.payment.CardModel;
import com.dalteza.fusionapplication.feature.scanmenu.ScanMenuModel;
import com.dalteza.fusionapplication.feature.servicerequest.ITRequestCategoryModel;
import com.dalteza.fusionapplication.feature.settings.ProfilePicModel;
import com.dalteza.fusionapplication.feature.tsr.old.NPSReasonModel;
import com.dalteza.fusionapplication.feature.tsr.old.TSRFormModel;
import com.dalteza.fusionapplication.feature.tsr.old.TSRModel;
import com.dalteza.fusionapplication.utility.UserUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import listeners.AfterQRListeners;
import listeners.AuthListeners;
import listeners.AuthorizationListeners;
import listeners.BuildingDataListeners;
import listeners.BuildingInfoListeners;
import listeners.CardListListeners;
import listeners.CategoryListeners;
import listeners.ClientListeners;
import listeners.CreateUserAdminListeners;
import listeners.EraseAccountListeners;
import listeners.ITServiceListeners;
import listeners.MobileBuildingDataListeners;
import listeners.NSPFeedbackListeners;
import listeners.NSPReasonListeners;
import listeners.NewsListeners;
import listeners.NoticeBoardListeners;
import listeners.ProfilePicListeners;
import listeners.ScanMenuListeners;
import listeners.SendEmailListeners;
import listeners.TSRFormListeners;
import listeners.TenantRequestListeners;
import listeners.ThemeListeners;
import listeners.UploadProfilePicListeners;
import listeners.UserListeners;
import app.ordering.ui.OrderingUtils;
import policy.PolicyManager;
import com.dalteza.fusionapplication.data.model.ThemeModelResponse;
import timber.log.Timber;

/**
 * There is one shared instance. It holds no per-request state apart from the three fields below,
 * so two requests in flight read the same values when their handlers run.
 */
@Deprecated
public class ApiRequestManager {

    /**
     * This is created on the first call to getInstance and then reused for the life of the
     * process.
     */
    private static ApiRequestManager instance = null;
    /**
     * Every request method overwrites this. Handlers use it for the isInvalidResponse check, and
     * onListAPISuccess uses it to reach the application object.
     */
    Context context;
    /**
     * Only requestCreateUser sets this, from its fromAdmin argument. The create-user handlers read
     * it to pick CreateUserAdminListeners when true and UserListeners when false.
     */
    boolean createUserMode;
    /**
     * Only requestBuildingData sets this. onListAPISuccess compares it with "fromMobile" to choose
     * the listener that receives the building data.
     */
    String source;


    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private ApiRequestManager () {

    }

    /**
     * Wraps the whole JSON body as one form parameter. For example, {"a":1} becomes {"payload" ->
     * "{\"a\":1}"}. GET requests pass a null body, so toString throws, the catch swallows the
     * exception and the map comes back empty.
     */
    private Map<String, String> toPayloadMap(JSONObject requestBody) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("payload", requestBody.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Query payloads are attached only for a non-null, non-empty object. For example, endpoint
     * "news" with {"page":1} gives apiUrl + "news?payload=%7B%22page%22%3A1%7D". A null or empty
     * object gives apiUrl + "news". The JSON text is URL-encoded before it is appended.
     */
    private String buildUrl(String endpoint, JSONObject paramsPayload) {
        String url = AppConsts.apiUrl + endpoint;
        if (paramsPayload != null && paramsPayload.length() > 0) {
            url += "?payload=" + Uri.encode(paramsPayload.toString());
        }
        return url;
    }

    /**
     * Builds an ApiRequest whose reply will be routed back to the handlers named here. A POST body
     * is stored both as the raw JSONObject and as the single-entry payload map from toPayloadMap.
     * The handler name strings must match the public method names in this class exactly, or the
     * reply reaches no handler.
     */
    private ApiRequest createRequest(Context context, JSONObject requestBody, String successActionMethodName, String errorActionMethodName,
                                     Object targetObject, boolean shouldCache, int method, String url, boolean enableAuthHeader, String authToken) {

        // The token goes into the constructor. Every caller in this class also passes
        // enableAuthHeader as false.
        ApiRequest apiRequest = new ApiRequest(context, authToken);

        apiRequest.requestBody = requestBody;
        apiRequest.params = toPayloadMap(requestBody);
        apiRequest.errorMethodName = errorActionMethodName;
        apiRequest.successMethodName = successActionMethodName;
        // success and error handlers are looked up by name on this instance
        apiRequest.callbackTarget = this;
        apiRequest.method = method;
        apiRequest.url = url;
        apiRequest.enableAuthHeader = enableAuthHeader;

        return apiRequest;
    }

    /**
     * Lazily creates the singleton. Every request method and handler runs on this one object.
     */
    public static ApiRequestManager getInstance() {
        if (instance == null) {
            instance = new ApiRequestManager();
        }
        return instance;
    }

    /**
     * Stores source before the request is sent because onListAPISuccess needs it to choose between
     * the mobile and default building-data listeners. The params go into the URL query, not into a
     * body.
     */
    public void requestBuildingData(Context context, JSONObject params, String source) {
        this.source = source;
        this.context = context;
        String url = buildUrl("getBuildingData", params);
        // The session must already hold a user model here, because getUserModel() is dereferenced
        // directly. requestClientTheme is the only method that guards against a missing model.
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onListAPISuccess", "onListAPIError",
                this, false, Request.Method.GET, url, false, authToken);
        Log.d("", "Vendor_List_Tag");
        request.enqueueGet("Listing_API_Request");
    }

    /**
     * Fetches QR data with params in the query. The reply is parsed as a generic ResponseModel and
     * delivered to AfterQRListeners.
     */
    public void requestQrCode(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("getQrCode", params);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onAfterQRAPISuccess", "onAfterQRAPIError",
                this, false, Request.Method.GET, url, false, authToken);
        Log.d("", "QRCode_API_Tag");
        request.enqueueGet("QRCODE_API_REQUEST");
    }

    /**
     * The token comes from the caller instead of the session cache, so this call does not read the
     * stored user model.
     */
    public void requestClientBuildings(Context context, JSONObject params, String token) {
        this.context = context;
        String url = buildUrl("getClientBuildings", params);
        ApiRequest request = createRequest(context, null, "onClientAPISuccess", "onClientAPIError",
                this, false, Request.Method.GET, url, false, token);
        Log.d("", "Client_API_Tag");
        request.enqueueGet("Client_API_Request");
    }

    /**
     * Sends no params. The validation status reaches onAuthSuccess and from there AuthListeners as
     * an AuthModel.
     */
    public void requestEmailValidation(Context context) {
        this.context = context;
        String url = buildUrl("getEmailValidationStatus", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onAuthSuccess", "onAuthError",
                this, false, Request.Method.GET, url, false, authToken);
        Log.d("", " Tag");
        request.enqueueGet("Auth_API_Request");
    }

    /**
     * This is a POST. buildUrl gets null, so params travel only in the body and payload map, never
     * in the URL.
     */
    public void requestResendEmail(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("resendEmailValidation", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, params, "onSendEmailAPISuccess", "onSendEmailAPIError",
                this, false, Request.Method.POST, url, false, authToken);
        Log.d("", " Tag");
        request.enqueuePost("SendEmail_API_Request");
    }

    /**
     * The roles reply is handled by onAuthorizationAPISuccess and delivered as an AuthModel to
     * AuthorizationListeners.
     */
    public void requestUserRoles(Context context) {
        this.context = context;
        String url = buildUrl("getUserRoles", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onAuthorizationAPISuccess",
                "onAuthorizationAPIError", this, false, Request.Method.GET, url, false, authToken);
        Log.d("", "Vendor_List_Tag");
        request.enqueueGet("Listing_API_Request");
    }

    /**
     * The card list reply goes to onCardListVendorAPISuccess. That is the one success handler that
     * parses without first calling isInvalidResponse.
     */
    public void requestStripeCards(Context context) {
        this.context = context;
        String url = buildUrl("get_stripe_cards", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onCardListVendorAPISuccess",
                "onCardListVendorAPIError", this, false, Request.Method.GET, url, false, authToken);
        Log.d("GetStripeCards", " Tag");
        request.enqueueGet("GetStripeCardsAPI_Request");
    }

    /**
     * Account deletion is sent as a GET, with params URL-encoded into the query string by
     * buildUrl.
     */
    public void requestAccountDeletion(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("deleteMyAccount", params);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onEraseSuccess", "onEraseError",
                this, false, Request.Method.GET, url, false, authToken);
        Log.d("", " Tag");
        request.enqueueGet("Listing_API_Request");
    }

    /**
     * Building info needs no params. The reply becomes a BuildingInfoModel for
     * BuildingInfoListeners.
     */
    public void requestBuildingInfo(Context context) {
        this.context = context;
        String url = buildUrl("buildinginfo", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onBuildingInfoAPISuccess",
                "onBuildingInfoAPIError", this, false, Request.Method.GET, url, false, authToken);
        Log.d("NoticeBoardAPI", " Tag");
        request.enqueueGet("NoticeBoardAPI_Request");
    }

    /**
     * Can run before a user is stored, because the token falls back to an empty string.
     */
    public void requestClientTheme(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("getClientTheme", params);
        UserModel userModel = UiUtils.getSessionCache(context).getUserModel();
        // When the model is null or its token is empty, "" is sent. For example, a fresh session
        // with no user model still sends the theme request, just with an empty token.
        String authToken = userModel != null && StringUtils.isNotEmpty(userModel.authToken) ? userModel.authToken : "";
        ApiRequest request = createRequest(context, null, "onThemeAPISuccess", "onThemeAPIError",
                this, false, Request.Method.GET, url, false, authToken);
        Log.d("", "Color_List_Tag");
        request.enqueueGet("Color_API_Request");

    }

    /**
     * IT service categories arrive on the same CategoryListeners channel that
     * requestFeedbackCategories uses. Which model a listener receives depends on which of the two
     * requests was made.
     */
    public void requestITCategories(Context context) {
        this.context = context;
        String url = buildUrl("getITServiceCategory", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onCategorySuccess", "onCategoryError",
                this, false, Request.Method.GET, url, false, authToken);
        Log.d("", " Tag");
        request.enqueueGet("Listing_API_Request");
    }

    /**
     * The news params, such as a page, are encoded into the URL query.
     */
    public void requestNews(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("news", params);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onNewsAPISuccess", "onNewsAPIError",
                this, false, Request.Method.GET, url, false, authToken);
        Log.d("NoticeBoardAPI", " Tag");
        request.enqueueGet("NoticeBoardAPI_Request");
    }

    /**
     * Works like requestNews, but against noticeboard. The result is a NoticeBoardModel for
     * NoticeBoardListeners.
     */
    public void requestNoticeBoard(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("noticeboard", params);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onNoticeBoardAPISuccess", "onNoticeBoardAPIError",
                this, false, Request.Method.GET, url, false, authToken);
        Log.d("NoticeBoardAPI", " Tag");
        request.enqueueGet("NoticeBoardAPI_Request");
    }

    /**
     * This POST goes to the shared "integration" endpoint. Only the body content and the handler
     * pair separate it from the other integration calls. The reply is parsed as a TSR list.
     */
    public void requestTenantRequest(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("integration", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, params, "onTenantRequestSuccess", "onTenantRequestError",
                this, false, Request.Method.POST, url, false, authToken);
        Log.d("NoticeBoardAPI", " Tag");
        request.enqueuePost("NoticeBoardAPI_Request");
    }

    /**
     * Also posts to "integration". The reply is parsed as a TSRFormModel for TSRFormListeners.
     */
    public void requestFormIntegration(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("integration", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, params, "onFormAPISuccess", "onFormAPIError",
                this, false, Request.Method.POST, url, false, authToken);
        Log.d("NoticeBoardAPI", " Tag");
        request.enqueuePost("NoticeBoardAPI_Request");
    }

    /**
     * createUserMode must be set before the request is sent, because both create-user handlers
     * read it to pick a listener.
     */
    public void requestCreateUser(Context context, JSONObject params, boolean fromAdmin) {
        this.context = context;
        createUserMode = fromAdmin;
        String url = buildUrl("setAppUser", null);
        toPayloadMap(params);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;

        ApiRequest request = createRequest(context, params, "onCreateUserAPISuccess", "onCreateUserAPIError",
                this, false, Request.Method.POST, url, false, authToken);
        request.enqueuePost("Create_User_API_Request");

    }

    /**
     * Marks or counts news through read_news with query params. The handlers it names,
     * onCountAPISuccess and onCountAPIError, pass nothing to any listener.
     */
    public void requestNewsCount(Context context, JSONObject params) {
        this.context = context;
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        String url = buildUrl("read_news", params);
        ApiRequest request = createRequest(this.context, null, "onCountAPISuccess",
                "onCountAPIError", this, false, Request.Method.GET, url, false, authToken);
        Log.d("NoticeBoardAPI", " Tag");
        request.enqueueGet("NoticeBoardAPI_Request");
    }

    /**
     * Also posts to "integration". The reply is read as a plain ResponseModel for
     * NSPFeedbackListeners.
     */
    public void requestNSPFeedback(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("integration", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, params, "onNSPFeedbackAPISuccess",
                "onNSPFeedbackAPIError", this, false, Request.Method.POST, url, false, authToken);
        Log.d("NSP_REASON_API", " Tag");
        request.enqueuePost("NSP_REASON_API");
    }

    /**
     * Also posts to "integration". The reply is parsed into an NPSReasonModel for
     * NSPReasonListeners.
     */
    public void requestNSPReason(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("integration", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, params, "onNSPReasonAPISuccess",
                "onNSPReasonAPIError", this, false, Request.Method.POST, url, false, authToken);
        Log.d("NSP_REASON_API", " Tag");
        request.enqueuePost("NSP_REASON_API");
    }

    /**
     * Feedback categories share the CategoryListeners channel with requestITCategories.
     */
    public void requestFeedbackCategories(Context context) {
        this.context = context;
        String url = buildUrl("feedbackCategory", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onFeedbackCategorySuccess",
                "onFeedbackCategoryError", this, false, Request.Method.GET, url, false, authToken);
        Log.d("", " Tag");
        request.enqueueGet("Listing_API_Request");
    }

    /**
     * Also posts to "integration". The result goes to UserListeners, the same channel used by
     * non-admin user creation.
     */
    public void requestFaultIntegration(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("integration", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(this.context, params, "onFaultAPISuccess",
                "onFaultAPIError", this, false, Request.Method.POST, url, false, authToken);
        Log.d("TSR_Request", " Tag");
        request.enqueuePost("TSR_Request");
    }

    /**
     * The error path delivers null so waiting listeners still get a callback and can tell failure
     * from success.
     */
    public void onAfterQRAPIError(VolleyError volleyError) {
        AfterQRListeners.get().deliver(null);
    }

    /**
     * When isInvalidResponse flags the reply, the handler returns before delivering. In that case
     * the listener gets neither a model nor null. The same early return appears in every handler
     * that calls isInvalidResponse.
     */
    public void onAfterQRAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ResponseModel response1 = ApiResponseParser.parseResponse(response);
        AfterQRListeners.get().deliver(response1);
    }

    public void onAuthSuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        // The reply is parsed with parseAuth. The roles handler below parses with
        // parseEmailValidation instead.
        AuthModel model = ApiResponseParser.parseAuth(response);
        AuthListeners.get().deliver(model);
    }

    public void onAuthError(VolleyError volleyError) {
        Timber.e(volleyError);
        AuthListeners.get().deliver(null);
    }

    public void onAuthorizationAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        // The AuthModel delivered here comes from parseEmailValidation, even though the request
        // was getUserRoles.
        AuthModel authModel = ApiResponseParser.parseEmailValidation(response);
        AuthorizationListeners.get().deliver(authModel);
    }

    public void onAuthorizationAPIError(VolleyError volleyError) {
        AuthorizationListeners.get().deliver(null);
    }

    public void onBuildingInfoAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        BuildingInfoModel model = ApiResponseParser.parseBuildingInfo(response);
        BuildingInfoListeners.get().deliver(model);
    }

    public void onBuildingInfoAPIError(VolleyError volleyError) {
        BuildingInfoListeners.get().deliver(null);
    }

    public void onCategorySuccess(Object response) {

        if (UserUtils.isInvalidResponse(context, response)) return;
        ITRequestCategoryModel itRequestCategoryModel = ApiResponseParser.parseItRequestCategories(response);
        CategoryListeners.get().deliver(itRequestCategoryModel);
    }

    public void onCategoryError(VolleyError volleyError) {
        CategoryListeners.get().deliver(null);
    }

    public void onClientAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ClientModel clientModel = ApiResponseParser.parseClient(response);
        ClientListeners.get().deliver(clientModel);
    }

    public void onClientAPIError(VolleyError volleyError) {
        Timber.e(volleyError);
        ClientListeners.get().deliver(null);
    }

    /**
     * Routes by the createUserMode value that requestCreateUser stored. If another create-user
     * call starts before this reply arrives, the newer flag decides the route.
     */
    public void onCreateUserAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ResponseModel createUser = ApiResponseParser.parseResponseObject(response);
        if(createUserMode)
            CreateUserAdminListeners.get().deliver(createUser);
        else
            UserListeners.get().deliver(createUser);
    }

    /**
     * The error case follows the same flag, so admin and non-admin callers each receive their own
     * null.
     */
    public void onCreateUserAPIError(VolleyError volleyError) {
        if(createUserMode)
            CreateUserAdminListeners.get().deliver(null);
        else
            UserListeners.get().deliver(null);
    }

    /**
     * Parses straight to a card list with no isInvalidResponse screening. Whatever parseCards
     * returns is delivered as is.
     */
    public void onCardListVendorAPISuccess(Object response) {
        ArrayList<CardModel> CardModel = ApiResponseParser.parseCards(response);
        CardListListeners.get().deliver(CardModel);
    }

    public void onCardListVendorAPIError(VolleyError volleyError) {
        CardListListeners.get().deliver(null);
    }

    /**
     * This handles the scanVisitorPass reply from requestScanMenu and delivers a ScanMenuModel.
     */
    public void onScanMenuAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ScanMenuModel response1 = ApiResponseParser.parseScanMenu(response);
        ScanMenuListeners.get().deliver(response1);
    }

    public void onScanMenuAPIError(VolleyError volleyError) {
        ScanMenuListeners.get().deliver(null);
    }

    public void onSendEmailAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ResponseModel resendEmail = ApiResponseParser.parseResponseObject(response);
        SendEmailListeners.get().deliver(resendEmail);
    }

    public void onSendEmailAPIError(VolleyError volleyError) {
        SendEmailListeners.get().deliver(null);
    }

    public void onNSPFeedbackAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ResponseModel nspFeedback = ApiResponseParser.parseResponseObject(response);
        NSPFeedbackListeners.get().deliver(nspFeedback);
    }

    public void onNSPFeedbackAPIError(VolleyError volleyError) {
        NSPFeedbackListeners.get().deliver(null);
    }

    public void onNSPReasonAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        NPSReasonModel npsReasonModel = ApiResponseParser.parseNpsReasons(response);
        NSPReasonListeners.get().deliver(npsReasonModel);
    }

    public void onNSPReasonAPIError(VolleyError volleyError) {
        NSPReasonListeners.get().deliver(null);
    }

    /**
     * Delivers a FeedbackCategoryModel on CategoryListeners, the same channel onCategorySuccess
     * uses for ITRequestCategoryModel.
     */
    public void onFeedbackCategorySuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        FeedbackCategoryModel model = ApiResponseParser.parseFeedbackCategories(response);
        CategoryListeners.get().deliver(model);
    }

    public void onFeedbackCategoryError(VolleyError volleyError) {
        CategoryListeners.get().deliver(null);
    }

    /**
     * This handles requestITService for whatever endpoint the caller chose. The result is always a
     * generic ResponseModel.
     */
    public void onITServiceSuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ResponseModel serviceRequest = ApiResponseParser.parseResponseObject(response);
        ITServiceListeners.get().deliver(serviceRequest);
    }

    public void onITServiceError(VolleyError volleyError) {
        ITServiceListeners.get().deliver(null);
    }

    /**
     * Fault submissions report on UserListeners rather than on a fault-specific channel.
     */
    public void onFaultAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ResponseModel faultModel = ApiResponseParser.parseResponseObject(response);
        UserListeners.get().deliver(faultModel);
    }

    public void onFaultAPIError(VolleyError volleyError) {
        UserListeners.get().deliver(null);
    }

    /**
     * Deletion uses parseResponse, not parseResponseObject, before delivering to
     * EraseAccountListeners.
     */
    public void onEraseSuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ResponseModel eraseModel = ApiResponseParser.parseResponse(response);
        EraseAccountListeners.get().deliver(eraseModel);
    }

    public void onEraseError(VolleyError volleyError) {
        EraseAccountListeners.get().deliver(null);
    }

    /**
     * Caches the building data, installs ordering policies, then notifies one listener. When
     * parsing returns null, none of this happens and no listener is called.
     */
    public void onListAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;

        BuildingDataModel buildingDataModel = ApiResponseParser.parseBuildingData(response);
        if (buildingDataModel != null) {
            // context must be the one stored by the latest request method. Its application object
            // must be a CbreApplication for this cast to succeed.
            CbreApplication application = (CbreApplication) context.getApplicationContext();
            SessionCache sessionCache = application.getCbreConfig();
            // Preferences are cleared only when both a stored profile and a current profile exist.
            // This runs before setBuildingData, so the new building data is written after the
            // clear.
            if (sessionCache.hasStoredUserProfile() && sessionCache.hasUserProfile()) {
                sessionCache.clearPreferences();
            }

            sessionCache.setBuildingData(buildingDataModel);

            PolicyResponse policyResponse = buildingDataModel.policy;
            if (policyResponse != null) {
                // Policies combine the reply's policy block with those collected from the vendor
                // list. They replace the global set in PolicyManager.
                Policies policies = policyResponse.convertToPolicies(OrderingUtils.collectPolicies(buildingDataModel.vendorList));
                PolicyManager.getInstance().setPolicies(policies);
            }

          // The match ignores case, so "FROMMOBILE" also reaches MobileBuildingDataListeners. Any
          // other stored source value goes to BuildingDataListeners.
          if(source.equalsIgnoreCase("fromMobile")){
              MobileBuildingDataListeners.get().deliver(buildingDataModel);
          }
          else
                BuildingDataListeners.get().deliver(buildingDataModel);
        }
    }

    /**
     * Failures always go to BuildingDataListeners, whatever source was stored, so a mobile caller
     * does not get a null on its own channel.
     */
    public void onListAPIError(VolleyError volleyError) {
        Timber.e(volleyError);
        BuildingDataListeners.get().deliver(null);
    }

    public void onNoticeBoardAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        NoticeBoardModel noticeBoardModel = ApiResponseParser.parseNoticeBoard(response);
        NoticeBoardListeners.get().deliver(noticeBoardModel);
    }

    public void onNoticeBoardAPIError(VolleyError volleyError) {
        NoticeBoardListeners.get().deliver(null);
    }

    public void onNewsAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        NewsModel newsModel = ApiResponseParser.parseNews(response);
        NewsListeners.get().deliver(newsModel);
    }

    public void onNewsAPIError(VolleyError volleyError) {
        NewsListeners.get().deliver(null);
    }

    public void onTenantRequestSuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        TSRModel TSRModel = ApiResponseParser.parseTsrList(response);
        TenantRequestListeners.get().deliver(TSRModel);
    }

    public void onTenantRequestError(VolleyError volleyError) {
        TenantRequestListeners.get().deliver(null);
    }

    public void onFormAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        TSRFormModel formModel = ApiResponseParser.parseTsrForm(response);
        TSRFormListeners.get().deliver(formModel);
    }

    public void onFormAPIError(VolleyError volleyError) {
        TSRFormListeners.get().deliver(null);
    }

    /**
     * This handles get_avatar. It shares parseProfilePic with the upload handler but delivers on
     * ProfilePicListeners.
     */
    public void onGetProfilePicAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ProfilePicModel profilePicModel = ApiResponseParser.parseProfilePic(response);
        ProfilePicListeners.get().deliver(profilePicModel);
    }

    public void onGetProfilePicAPIError(VolleyError volleyError) {
        ProfilePicListeners.get().deliver(null);
    }

    /**
     * A null parse result is dropped, so listeners are called only with a usable theme. Only the
     * error path delivers null.
     */
    public void onThemeAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ThemeModelResponse themeModel = ApiResponseParser.parseTheme(response);
        if (themeModel != null) {
            ThemeListeners.get().deliver(themeModel);
        }

    }

    public void onThemeAPIError(VolleyError volleyError) {
        Timber.e(volleyError);
        ThemeListeners.get().deliver(null);
    }

    /**
     * This handles the update_avatar reply. The parsed ProfilePicModel goes to
     * UploadProfilePicListeners instead of ProfilePicListeners.
     */
    public void onUploadProfilePicAPISuccess(Object response) {
        if (UserUtils.isInvalidResponse(context, response)) return;
        ProfilePicModel profilePicModel = ApiResponseParser.parseProfilePic(response);
        UploadProfilePicListeners.get().deliver(profilePicModel);
    }

    public void onUploadProfilePicAPIError(VolleyError volleyError) {
        UploadProfilePicListeners.get().deliver(null);
    }


    /**
     * The avatar data travels as the POST body. Nothing is added to the URL.
     */
    public void uploadProfilePic(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("update_avatar", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, params, "onUploadProfilePicAPISuccess",
                "onUploadProfilePicAPIError", this, false, Request.Method.POST, url, false, authToken);
        Log.d("UploadProfilePicAPI", " Tag");
        request.enqueuePost("UploadProfilePicAPI");
    }

    /**
     * Reads the current avatar with a bare GET to get_avatar.
     */
    public void requestProfilePic(Context context) {
        this.context = context;
        String url = buildUrl("get_avatar", null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onGetProfilePicAPISuccess", "onGetProfilePicAPIError",
                this, false, Request.Method.GET, url, false, authToken);
        Log.d("GetProfilePicAPI", " Tag");
        request.enqueueGet("GetProfilePicAPI");
    }

    /**
     * The caller supplies the endpoint, which is appended to AppConsts.apiUrl without a query.
     * params go in the POST body.
     */
    public void requestITService(String endpoint, Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl(endpoint, null);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, params, "onITServiceSuccess", "onITServiceError",
                this, false, Request.Method.POST, url, false, authToken);
        Log.d("ITServiceAPI", " Tag");
        request.enqueuePost("ITServiceAPI_Request");
    }

    /**
     * Scans a visitor pass by sending params as the URL-encoded query of a GET to scanVisitorPass.
     */
    public void requestScanMenu(Context context, JSONObject params) {
        this.context = context;
        String url = buildUrl("scanVisitorPass", params);
        String authToken = UiUtils.getSessionCache(context).getUserModel().authToken;
        ApiRequest request = createRequest(context, null, "onScanMenuAPISuccess", "onScanMenuAPIError",
                this, false, Request.Method.GET, url, false, authToken);
        Log.d("", "EVENT_API_Tag");
        request.enqueueGet("EVENT_API_REQUEST");
    }

    /**
     * The read_news request ends here. Neither its failure nor, below, its success is passed to a
     * listener.
     */
    public void onCountAPIError(VolleyError volleyError) {
    }

    public void onCountAPISuccess(Object response) {
    }

}
