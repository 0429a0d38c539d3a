/*
 * Converts server API responses, given either as raw JSON text or as an already parsed JSONObject,
 * into the app's model objects. It uses org.json for field-by-field reads and Gson for nested
 * pieces such as links, vendor lists, date formats, categories and policies. Public parse methods
 * read the status and message envelope and check for a "success" status, ignoring case. They then
 * walk the data payload and hand each array element or nested object to a private helper that
 * builds one model. Most methods catch every exception, print or log it, and still return their
 * model, so a missing or mistyped key stops parsing at that point and later fields keep their
 * defaults. No state is shared between calls; each call builds fresh models and Gson instances.
 */
package com.dalteza.fusionapplication.managers;

import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.data.Gallery;
import com.dalteza.fusionapplication.data.model.AuthModel;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.ClientModel;
import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.ModelCountryCode;
import com.dalteza.fusionapplication.data.model.StateModel;
import com.dalteza.fusionapplication.data.model.response.Category;
import com.dalteza.fusionapplication.data.model.response.DateFormats;
import com.dalteza.fusionapplication.data.model.response.HIDSettingToggle;
import com.dalteza.fusionapplication.data.model.response.LinkResponse;
import com.dalteza.fusionapplication.data.model.response.ResponseModel;
import com.dalteza.fusionapplication.data.model.response.ordering.VendorList;
import com.dalteza.fusionapplication.data.model.response.policy.PolicyResponse;
import com.dalteza.fusionapplication.feature.buildinginfo.BuildingInfoModel;
import com.dalteza.fusionapplication.feature.buildinginfo.ModelKeyContacts;
import com.dalteza.fusionapplication.feature.feedback.FeedbackCategoryModel;
import com.dalteza.fusionapplication.feature.news.ArticleModel;
import com.dalteza.fusionapplication.feature.news.NewsModel;
import com.dalteza.fusionapplication.feature.noticeboard.NoticeBoardModel;
import com.dalteza.fusionapplication.feature.noticeboard.NoticesModel;
import com.dalteza.fusionapplication.feature.payment.CardModel;
import com.dalteza.fusionapplication.feature.registration.BuildingModel;
import com.dalteza.fusionapplication.feature.registration.CompanyModel;
import com.dalteza.fusionapplication.feature.scanmenu.ScanMenuModel;
import com.dalteza.fusionapplication.feature.servicerequest.ITRequestCategoryModel;
import com.dalteza.fusionapplication.feature.servicerequest.ITServiceCategoryModel;
import com.dalteza.fusionapplication.feature.servicerequest.ITServiceSubCategoryModel;
import com.dalteza.fusionapplication.feature.settings.ProfilePicModel;
import com.dalteza.fusionapplication.feature.tsr.old.NPSReasonModel;
import com.dalteza.fusionapplication.feature.tsr.old.TSRCategory;
import com.dalteza.fusionapplication.feature.tsr.old.TSRFormModel;
import com.dalteza.fusionapplication.feature.tsr.old.TSRListDataModel;
import com.dalteza.fusionapplication.feature.tsr.old.TSRListModel;
import com.dalteza.fusionapplication.feature.tsr.old.TSRModel;
import com.dalteza.fusionapplication.feature.tsr.old.TSRSubCategory;
import com.dalteza.fusionapplication.feature.tsr.old.TSRTenantModel;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalteza.fusionapplication.data.model.ThemeModelResponse;
import timber.log.Timber;

/**
 * Holds only static methods and no fields, so callers need no instance. Callers pick a method by
 * what they hold: raw response text, which methods cast to String, or a JSONObject, which methods
 * cast directly. Passing the other kind fails the cast inside the try block and yields an empty
 * model.
 */
@Deprecated
public class ApiResponseParser {

    /*
     * JSON to CompanyModel (manual parsing)
     */
    @Deprecated
    private static CompanyModel parseCompany(JSONObject joCompany) {
        // Starts from an empty model so that a failure below still returns an object; keys read
        // after the failing one keep CompanyModel's defaults.
        CompanyModel companyModel = new CompanyModel();
        try {
            // getString throws when a key is missing, so the name, display name, id and floor must
            // all be present before the pin flag and domains are reached.
            companyModel.setCompanyName(joCompany.getString(AppConsts.API_KEYS.COMPANY_NAME.getKey()));
            companyModel.setCompanyDisplayName(joCompany.getString(AppConsts.API_KEYS.COMPANY_DISPLAY_NAME.getKey()));
            companyModel.setCompanyID(joCompany.getString(AppConsts.API_KEYS.COMPANY_ID.getKey()));
            companyModel.setFloor(joCompany.getString(AppConsts.API_KEYS.COMPANY_FLOOR.getKey()));
            // optBoolean yields false when the pin key is missing or not a boolean, so its absence
            // never aborts parsing.
            companyModel.setTenancyPinEnabled(joCompany.optBoolean(AppConsts.API_KEYS.PIN_ENABLED.getKey()));

            // The domains array is required, and a missing one throws, leaving the model with no
            // domains. Each entry is appended to the list returned by getDomainList, so that
            // getter must hand back the model's own list for the domains to be kept.
            JSONArray jsonArray = joCompany.getJSONArray(AppConsts.API_KEYS.DOMAINS.getKey());
            if (jsonArray.length() > 0) {
                for (int i=0;i<jsonArray.length();i++) {
                    String domain = jsonArray.getString(i);
                    if (domain != null) {
                        companyModel.getDomainList().add(domain);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return companyModel;
    }

    /*
     * JSON to BuildingModel (manual parsing)
     */
    @Deprecated
    private static BuildingModel parseBuilding(JSONObject jsonObject) {
        // Used by parseClient for each building of a state. The id, name, state and country are
        // required and read in that order; the pin flag defaults to false when absent.
        BuildingModel model = new BuildingModel();
        try {
            String buildingId = jsonObject.getString("id");
            model.setBuildingID(buildingId);
            String buildingName = jsonObject.getString("building_name");
            model.setBuildingName(buildingName);
            String state = jsonObject.getString("state");
            model.setState(state);
            String country = jsonObject.getString("country");
            model.setCountry(country);
            model.setPinEnabled(jsonObject.optBoolean("pin_enabled", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /*
     * JSON to News Article Model (manual parsing)
     */
    @Deprecated
    private static ArticleModel parseArticle(JSONObject jsonObject) {
        // Builds one news article for parseNews. Required keys are read in order, so a missing one
        // leaves every later field unset, while the partly filled article is still returned and
        // listed.
        ArticleModel model = new ArticleModel();
        try {
            String id = jsonObject.getString("id");
            model.setId(id);
            String title = jsonObject.getString("title");
            model.setTitle(title);
            String subTitle = jsonObject.getString("subtitle");
            model.setSubTitle(subTitle);
            String description = jsonObject.getString("body");
            model.setBody(description);
            String readMore = jsonObject.getString("readmore_label");
            model.setReadMoreLabel(readMore);
            String countView = jsonObject.getString("viewcount");
            model.setViewCount(countView);
            Gson gson = new Gson();
            // The link value is read as a string and handed to Gson, which maps it onto
            // LinkResponse. Malformed text raises a Gson exception that the catch below absorbs,
            // leaving image, video and the image list unset.
            LinkResponse link = gson.fromJson(jsonObject.getString("link"), LinkResponse.class);
            model.setLink(link);
            String image = jsonObject.getString("image");
            model.setImage(image);
            String videoUrl = jsonObject.getString("video_url");
            model.setVideoUrl(videoUrl);
            // Unlike the keys above, the more-info label is optional and becomes an empty string
            // when missing.
            String moreInfoLabel = jsonObject.optString("more_info_label");
            model.setMoreInfoLabel(moreInfoLabel);
            // parseExternalLinks handles a missing external_links key itself, but a Gson failure
            // inside it reaches this method's catch and stops the image list from being built.
            model.setExternalLinks(parseExternalLinks(jsonObject));

            // The images array is required: when the key is missing, getJSONArray throws and no
            // image list is set at all.
            JSONArray jsonArray = jsonObject.getJSONArray("images");
            List<String> listImages = new ArrayList<>();
            // An empty array falls back to a one-element list holding the single image value. For
            // example, images [] with image "a.jpg" gives ["a.jpg"], so the list is never empty
            // when the key exists.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String imageLink = jsonArray.getString(i);
                    listImages.add(imageLink);
                }
                model.setListImages(listImages);
            } else {
                listImages.add(image);
                model.setListImages(listImages);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /*
     * JSON to Key Contact Model (manual parsing)
     */
    @Deprecated
    private static ModelKeyContacts parseContact(JSONObject jsonObject) {
        // Maps one entry of the contacts tab's keycontacts array. All five keys are required, and
        // a missing one leaves the rest unset while the model is still returned.
        ModelKeyContacts model = new ModelKeyContacts();
        try {
            String name = jsonObject.getString("name");
            model.setName(name);
            String email = jsonObject.getString("email");
            model.setEmail(email);
            String phone = jsonObject.getString("mobile");
            model.setMobile(phone);
            String photo = jsonObject.getString("photo");
            model.setPhoto(photo);
            String position = jsonObject.getString("position");
            model.setPosition(position);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /*
     * JSON to Key Contact Model (manual parsing)
     */
    @Deprecated
    private static ModelKeyContacts parseKeyContactDetails(JSONObject jsonObject) {
        // Maps one directory entry, which describes a tenant company. The company name goes to the
        // tenant name, the floor is stored in the position field and the person fields come from
        // the nested contacts object.
        ModelKeyContacts model = new ModelKeyContacts();
        try {
            String id = jsonObject.getString("id");
            model.setId(id);
            String tenant = jsonObject.getString("name");
            model.setTenantName(tenant);
            String position = jsonObject.getString("floor");
            model.setPosition(position);
            String photo = jsonObject.getString("image");
            model.setPhoto(photo);
            String webLink = jsonObject.getString("website");
            model.setWebLink(webLink);
            String desc = jsonObject.getString("company_blurb");
            model.setBlurb(desc);

            // getJSONObject throws when contacts is missing, so name, email and mobile are set
            // only when the nested object exists and holds all three keys.
            JSONObject jsonObject1 = jsonObject.getJSONObject("contacts");
            if (jsonObject1 != null) {
                String name = jsonObject1.getString("contact_name");
                model.setName(name);
                String email = jsonObject1.getString("contact_email");
                model.setEmail(email);
                String phone = jsonObject1.getString("contact_phone");
                model.setMobile(phone);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /*
     * JSON string to Vendor list (GSON Parsing)
     */
    @Deprecated
    private static ArrayList<VendorList> parseVendorList(String vendorlistString) {
        // Gson needs the TypeToken subclass to keep the ArrayList<VendorList> element type at
        // runtime; without it the elements would not be built as VendorList objects.
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<VendorList>>() {
            }.getType();
            // For the text "[]" this yields an empty list. Malformed text ends in one of the
            // catches and the method returns null, so callers must accept a null vendor list.
            ArrayList<VendorList> vendorList = gson.fromJson(vendorlistString, type);

            return vendorList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JsonIOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /*
     * JSONObject to ExternalLinks (GSON Parsing)
     */
    @Deprecated
    private static ExternalLinks parseExternalLinks(JSONObject jsonObject) {
        // Reads the external_links value as text and lets Gson build the model. Only JSONException
        // is caught here, which covers a missing key; Gson exceptions pass to the caller.
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonObject.getString("external_links"),
                    ExternalLinks.class);
        } catch (JSONException e) {
            Timber.e(e);
            // A missing key yields a links object with both constructor arguments null rather than
            // null itself, so article and notice models get a non-null value on this path.
            return new ExternalLinks(null, null);
        }
    }

    @Deprecated
    private static FeedbackCategoryModel parseFeedbackCategory(JSONObject jsonObject) {
        // Reads the id and the title, storing the title as the category name. Missing keys leave
        // fields at the model's defaults, and the model is still returned.
        FeedbackCategoryModel categoryModel = new FeedbackCategoryModel();
        try {
            categoryModel.setId(jsonObject.getString("id"));
            categoryModel.setCategory(jsonObject.getString("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryModel;
    }

    @Deprecated
    private static Gallery parseGallery(JSONObject jsonObject) {
        // Every value is read with opt methods, which give an empty string or 0 for missing keys,
        // so for a non-null object the constructor runs with those defaults. gallery stays null
        // only if construction itself throws.
        Gallery gallery = null;
        try {
            gallery = new Gallery(
                    jsonObject.optString("name"),
                    jsonObject.optString("url"),
                    jsonObject.optString("link_to"),
                    jsonObject.optInt("link_to_id"),
                    jsonObject.optInt("link_to_menu_id")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gallery;
    }

    @Deprecated
    private static NoticesModel parseNotice(JSONObject jsonObject) {
        // Builds one notice for parseNoticeBoard. The plain fields come first so they survive a
        // failure in the nested request_more block.
        NoticesModel model = new NoticesModel();
        try {
            String noticeType = jsonObject.getString("notice_type");
            model.setNoticeType(noticeType);
            String label = jsonObject.getString("label");
            model.setLabel(label);
            String title = jsonObject.getString("title");
            model.setTitle(title);
            String description = jsonObject.getString("description");
            model.setDescription(description);
            String postDate = jsonObject.getString("posted_date");
            model.setPostedDate(postDate);
            String id = jsonObject.getString("id");
            model.setNoticeId(id);
            // Placed before request_more so that a notice without that block still carries its
            // external links.
            model.setExternalLinks(parseExternalLinks(jsonObject));

            // The request_more object and its name, email and mobile keys are required. If absent,
            // the contact fields stay at their defaults, but the notice is still returned and
            // listed.
            JSONObject jsonRequest = jsonObject.getJSONObject("request_more");
            String name = jsonRequest.getString("name");
            model.setName(name);
            String email = jsonRequest.getString("email");
            model.setEmail(email);
            String mobile = jsonRequest.getString("mobile");
            model.setMobile(mobile);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Unlike the org.json parsers, this maps the whole response text onto ThemeModelResponse with
     * Gson. It returns null on any failure, including a response that is not a String, so callers
     * must handle null.
     */
    public static ThemeModelResponse parseTheme(Object response) {
        try {
            return new GsonBuilder().create().fromJson((String) response, ThemeModelResponse.class);
        } catch (Exception e) {
            Timber.e(e, "cannot parse theme model");
        }
        return null;
    }

    @Deprecated
    private static ModelCountryCode parseCountryCode(JSONObject jsonObject) {
        // Each country_prefix entry is a one-key object whose key is the ISO code and whose value
        // is the dialling prefix. For example, {"NZ":"+64"} gives ISO "NZ" and code "+64".
        ModelCountryCode countryCode = new ModelCountryCode();
        try {
            // Only the first key from the iterator is used. An empty object makes next() throw,
            // which is caught and leaves both fields unset.
            Iterator<String> iterator = jsonObject.keys();
            String countryISO = iterator.next();
            countryCode.setCountryISO(countryISO);
            String prefix = jsonObject.getString(countryISO);
            countryCode.setCountryCode(prefix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    @Deprecated
    private static TSRListDataModel parseTsrListData(JSONObject jsonObject) {
        // Maps one tenant service request. All seventeen keys are required and read in this order,
        // so a missing one leaves every later field unset while the model is still returned.
        TSRListDataModel model = new TSRListDataModel();
        try {
            String tsrStatus = jsonObject.getString("tsr_status");
            model.setTsrStatus(tsrStatus);
            String tsrID = jsonObject.getString("tsr_id");
            model.setTsrID(tsrID);
            String lastUpdated = jsonObject.getString("tsr_status_last_updated");
            model.setTsrLastUpdated(lastUpdated);
            String tenant = jsonObject.getString("tenant");
            model.setTenant(tenant);
            String suite = jsonObject.getString("suite");
            model.setSuite(suite);
            String requestedBy = jsonObject.getString("requested_by");
            model.setRequestedBy(requestedBy);
            String phone = jsonObject.getString("phone");
            model.setPhone(phone);
            String email = jsonObject.getString("email");
            model.setEmail(email);
            String fault = jsonObject.getString("fault");
            model.setFault(fault);
            String moreInfo = jsonObject.getString("more_info");
            model.setMoreInfo(moreInfo);
            String type = jsonObject.getString("type");
            model.setType(type);
            String jobDetails = jsonObject.getString("job_detail");
            model.setJobDetails(jobDetails);
            String customerRef = jsonObject.getString("customer_reference");
            model.setCustomerRef(customerRef);
            String category = jsonObject.getString("category");
            model.setCategory(category);
            String tenantCharge = jsonObject.getString("tenantcharge");
            model.setTenantCharge(tenantCharge);
            String photo = jsonObject.getString("photo");
            model.setPhoto(photo);
            String requiresNps = jsonObject.getString("requires_nps");
            model.setRequires_nps(requiresNps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    @Deprecated
    private static DateFormats parseDateFormats(JSONObject jsonObject) {
        // Turns the already parsed object back into text so Gson can map it onto DateFormats. Any
        // failure returns null, and parseBuildingData stores that null as it is.
        DateFormats dateFormats;
        try {
            Gson gson = new Gson();
            dateFormats = gson.fromJson(jsonObject.toString(), DateFormats.class);
        } catch (Exception ex) {
            return null;
        }

        return dateFormats;
    }

    @Deprecated
    private static TSRListDataModel parseTsrListDataArray(JSONArray tsrListArray) {
        // Returns a single container model whose inner list holds one parsed request per element.
        // Each element must wrap its request in a tsr object.
        TSRListDataModel model = new TSRListDataModel();
        try {
            List<TSRListDataModel> listTsr = new ArrayList<>();
            for (int i = 0; i < tsrListArray.length(); i++) {
                JSONObject jsonObject1 = tsrListArray.getJSONObject(i);
                TSRListDataModel listModel = parseTsrListData(jsonObject1.getJSONObject("tsr"));
                if (listModel != null) {
                    listTsr.add(listModel);
                }
            }
            // The list is set only after the whole loop, so one bad element throws out of the
            // loop. The container is then returned with no list, and the requests already parsed
            // are dropped.
            model.setList(listTsr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    @Deprecated
    private static TSRTenantModel parseTsrTenant(JSONObject jsonObject) {
        // Reads the name, hash and id of one tenant for the request form; the id is taken from the
        // response_tenantid key.
        TSRTenantModel model = new TSRTenantModel();
        try {
            String tenantName = jsonObject.getString("tenant_name");
            model.setTenantName(tenantName);
            String tenantHash = jsonObject.getString("tenant_hash");
            model.setTenantHash(tenantHash);
            String tenantId = jsonObject.getString("response_tenantid");
            model.setTenantID(tenantId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    @Deprecated
    private static TSRCategory parseTsrCategory(JSONObject jsonObject) {
        // Keys here are camel case and Type is capitalised, and getString matches keys
        // case-sensitively, so the response must use exactly these spellings.
        TSRCategory model = new TSRCategory();
        try {
            String categoryName = jsonObject.getString("categoryName");
            model.setCategoryName(categoryName);
            String categoryID = jsonObject.getString("categoryID");
            model.setCategoryID(categoryID);
            String type = jsonObject.getString("Type");
            model.setType(type);
            // The sub-category array is required; an empty one leaves the model's sub-category
            // list untouched.
            JSONArray subCategoryList = jsonObject.getJSONArray("listOfSubCategory");

            if (subCategoryList != null && subCategoryList.length() > 0) {
                List<TSRSubCategory> listSubCategory = new ArrayList<>();
                for (int i = 0; i < subCategoryList.length(); i++) {
                    JSONObject jsonObject1 = subCategoryList.getJSONObject(i);
                    TSRSubCategory subCategoryModel = parseTsrSubCategory(jsonObject1);
                    if (subCategoryModel != null) {
                        listSubCategory.add(subCategoryModel);
                    }
                }
                model.setListSubCategory(listSubCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    @Deprecated
    private static TSRSubCategory parseTsrSubCategory(JSONObject jsonObject) {
        // The sub-category name is stored through setName, while the id keeps its own setter; both
        // keys must exist.
        TSRSubCategory model = new TSRSubCategory();
        try {
            String subCategoryName = jsonObject.getString("subCategoryName");
            model.setName(subCategoryName);
            String subCategoryID = jsonObject.getString("subCategoryID");
            model.setSubCategoryID(subCategoryID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    @Deprecated
    private static List<ITServiceSubCategoryModel> parseServiceSubCategories(JSONObject jsonObject) {
        // sub_categories is an object used as a map: each key becomes a sub-category name and its
        // string value the description. For example, {"Laptop":"Hardware faults"} gives one entry
        // with those two strings.
        List<ITServiceSubCategoryModel> serviceSubCatLst = new ArrayList<>();
        try {
            JSONObject serviceSubCat = jsonObject.getJSONObject("sub_categories");
            for (Iterator<String> iter = serviceSubCat.keys(); iter.hasNext(); ) {
                ITServiceSubCategoryModel itServiceSubCategoryModel = new ITServiceSubCategoryModel();
                String subCat = iter.next();
                itServiceSubCategoryModel.setSubCategory(subCat);
                itServiceSubCategoryModel.setDescription(serviceSubCat.getString(subCat));

                serviceSubCatLst.add(itServiceSubCategoryModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serviceSubCatLst;
    }


    /**
     * Parses a login response. Status and message are always read, while the role and access flags
     * are read only when the status equals "success", ignoring case.
     */
    @Deprecated
    public static AuthModel parseAuth(Object obj) {

        AuthModel model = new AuthModel();

        try {
            String data = (String) obj;
            JSONObject jObj = new JSONObject(data);
            model.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));
            if (model.getStatus().equalsIgnoreCase("success")) {
                // Each flag is read from a fixed position of the data array, from is_concierge at
                // position 0 to acx_building_access at position 7, so the array needs at least
                // eight objects in that order. A shorter array throws and leaves flags from that
                // position on unset, and an empty array sets none.
                JSONArray jsonArray = jObj.getJSONArray(AppConsts.COMMON_API_KEYS.DATA.getKey());
                for (int i = 0; i < jsonArray.length(); i++) {
                    model.setIsConcierge(jsonArray.getJSONObject(0).getString("is_concierge"));
                    model.setIsBlocked(jsonArray.getJSONObject(1).getString("is_blocked"));
                    model.setIsTenantReprasentative(jsonArray.getJSONObject(2).getString("is_tenant_rep"));
                    model.setRole(jsonArray.getJSONObject(3).getString("role"));
                    model.setMembershipId(jsonArray.getJSONObject(4).getString("membershipid"));
                    model.setIsDeliveryOfficer(jsonArray.getJSONObject(5).getString("is_delivery_officer"));
                    model.setIsTestUser(jsonArray.getJSONObject(6).getString("is_test_user"));
                    model.setAcxBuildingAccess(jsonArray.getJSONObject(7).getString("acx_building_access"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Reads status and message, then the data object, without checking the status. A failure
     * response lacking data throws after status and message are set, and the model returns with
     * only those two.
     */
    @Deprecated
    public static AuthModel parseEmailValidation(Object obj) {

        AuthModel model = new AuthModel();
        try {
            String data = (String) obj;
            JSONObject jObj = new JSONObject(data);
            model.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));
            JSONObject jsonObject = jObj.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());
            model.setIsEmailValidated(jsonObject.getString("isEmailValidated"));
            model.setUserEmail(jsonObject.getString("userEmail"));
            model.setReceptionEmail(jsonObject.getString("buildingReceptionEmail"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Takes an already parsed JSONObject. The data object's keys are dropped and only its values
     * are kept as strings: {"1":"Too slow","2":"Rude"} gives a list of those two values, in the
     * order the keys iterator yields them.
     */
    @Deprecated
    public static NPSReasonModel parseNpsReasons(Object obj) {
        NPSReasonModel nspReasonModel = new NPSReasonModel();

        try {
            JSONObject jObj = (JSONObject) obj;
            nspReasonModel.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            nspReasonModel.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));

            if (nspReasonModel.getStatus().equalsIgnoreCase("success")) {
                JSONObject jsonData = jObj.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());
                ArrayList<String> list = new ArrayList<>();

                for (Iterator<String> iter = jsonData.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    list.add(jsonData.optString(key));
                }
                nspReasonModel.setListNSPReason(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nspReasonModel;
    }

    /**
     * Generic envelope parser for raw response text. The data value is kept as a string for a
     * later, feature-specific parse, and the status code is optional, becoming an empty string
     * when missing.
     */
    @Deprecated
    public static ResponseModel parseResponse(Object obj) {

        ResponseModel model = new ResponseModel();

        try {
            String data = (String) obj;
            JSONObject jObj = new JSONObject(data);
            model.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setStatusCode(jObj.optString(AppConsts.COMMON_API_KEYS.STATUS_CODE.getKey()));
            model.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));
            // The api name key is required; if it is absent, the data field is never set.
            model.setApiName(jObj.getString(AppConsts.COMMON_API_KEYS.APINAME.getKey()));
            model.setData(jObj.getString(AppConsts.COMMON_API_KEYS.DATA.getKey()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Reads the same envelope as parseResponse, for callers that already hold a JSONObject;
     * passing a String here fails the cast and returns an empty model.
     */
    @Deprecated
    public static ResponseModel parseResponseObject(Object obj) {

        ResponseModel model = new ResponseModel();

        try {
            JSONObject jObj = (JSONObject) obj;
            model.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setStatusCode(jObj.optString(AppConsts.COMMON_API_KEYS.STATUS_CODE.getKey()));
            model.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));
            model.setApiName(jObj.getString(AppConsts.COMMON_API_KEYS.APINAME.getKey()));
            model.setData(jObj.getString(AppConsts.COMMON_API_KEYS.DATA.getKey()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * The returned model also acts as a container: its status and message come from the envelope,
     * and its category list holds one FeedbackCategoryModel per element of the data array.
     */
    @Deprecated
    public static FeedbackCategoryModel parseFeedbackCategories(Object obj) {
        FeedbackCategoryModel model = new FeedbackCategoryModel();
        try {
            String data = (String) obj;
            JSONObject jObj = new JSONObject(data);
            model.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));

            List<FeedbackCategoryModel> listCategory = new ArrayList<>();
            if (model.getStatus().equalsIgnoreCase("success")) {
                JSONArray jsondata = jObj.getJSONArray(AppConsts.COMMON_API_KEYS.DATA.getKey());
                if (jsondata != null && jsondata.length() > 0) {
                    for (int i = 0; i < jsondata.length(); i++) {
                        FeedbackCategoryModel categoryModel = parseFeedbackCategory(jsondata.getJSONObject(i));
                        if (categoryModel != null) {
                            listCategory.add(categoryModel);
                        }
                    }
                    // The list is set only when the array has entries, so an empty data array
                    // leaves the model's own default list in place.
                    model.setListCategory(listCategory);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    @Deprecated
    public static ArrayList<CardModel> parseCards(Object obj) {
        // Returns an empty list rather than null on failure. Cards parsed before a failing element
        // stay in the list, since each is added as soon as it is built.
        ArrayList<CardModel> listCards = new ArrayList<>();
        try {
            String data = (String) obj;
            JSONArray jsonArray = new JSONObject(data).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is converted to text and parsed again into a fresh JSONObject
                // before its fields are read.
                String cardData = jsonArray.get(i).toString();
                JSONObject jsonObject = new JSONObject(cardData);
                CardModel cardModel = new CardModel();
                cardModel.setCardId(jsonObject.getString("card_id"));
                // The expiry year and month are read as longs; a value that cannot be read as a
                // number throws and ends the loop at that card.
                cardModel.setExpYear(jsonObject.getLong("exp_year"));
                cardModel.setExpMonth(jsonObject.getLong("exp_month"));
                cardModel.setLast4(jsonObject.getString("last4"));
                cardModel.setBrand(jsonObject.getString("brand"));
                listCards.add(cardModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listCards;
    }

    /**
     * Each key of the data object is a category name whose object holds a delivery_address and a
     * sub_categories map. For example,
     * {"Hardware":{"delivery_address":"...","sub_categories":{...}}} gives one category with that
     * name, that address as its email and its sub-category list.
     */
    @Deprecated
    public static ITRequestCategoryModel parseItRequestCategories(Object obj) {
        ITRequestCategoryModel model = new ITRequestCategoryModel();
        try {
            String data = (String) obj;
            JSONObject jObj = new JSONObject(data);
            model.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));
            if (model.getStatus().equalsIgnoreCase("success")) {
                JSONObject jsonData = jObj.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());
                for (Iterator<String> iter = jsonData.keys(); iter.hasNext(); ) {
                    String tabName = iter.next();
                    ITServiceCategoryModel categoryModel = new ITServiceCategoryModel();
                    categoryModel.setListSubCategory(parseServiceSubCategories(jsonData.getJSONObject(tabName)));
                    categoryModel.setCategory(tabName);
                    categoryModel.setEmail(jsonData.getJSONObject(tabName).getString("delivery_address"));
                    // Categories are appended to the list returned by getListCategory, in key
                    // iterator order. A category whose delivery_address is missing is never added,
                    // and the loop stops there.
                    model.getListCategory().add(categoryModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Builds the request form from a parsed JSONObject: the tenant list, three optional email-only
     * settings, and the request and issue category lists.
     */
    @Deprecated
    public static TSRFormModel parseTsrForm(Object obj) {
        TSRFormModel model = new TSRFormModel();
        try {
            JSONObject jObj = (JSONObject) obj;
            model.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));

            if (model.getStatus().equalsIgnoreCase("success")) {
                JSONObject jObjData = jObj.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());
                JSONArray jArrayTenants = jObjData.getJSONArray("tenant_list");
                // An empty tenant array leaves the model's tenant list unset.
                if (jArrayTenants != null && jArrayTenants.length() != 0) {
                    List<TSRTenantModel> listTenants = new ArrayList<>();
                    for (int i = 0; i < jArrayTenants.length(); i++) {
                        JSONObject jsonObject = jArrayTenants.getJSONObject(i);
                        TSRTenantModel model1 = parseTsrTenant(jsonObject);
                        if (model1 != null) {
                            listTenants.add(model1);
                        }
                    }
                    model.setListTenant(listTenants);
                }

                // These optional settings become empty strings when missing.
                model.setIgnoreServiceCharge(jObjData.optString("ignore_service_charges"));
                model.setTsrEmailOnlyUrl(jObjData.optString("tsr_email_only_url"));
                model.setTsrEmailOnlyLabel(jObjData.optString("tsr_email_only_label"));

                // After a success status, category_list is required; a missing key throws and
                // leaves both category lists unset.
                JSONObject jObjCategory = jObjData.getJSONObject("category_list");
                if (jObjCategory != null && jObjCategory.length() != 0) {
                    List<TSRCategory> listCategory = new ArrayList<>();
                    // The loop reads the Request array on its first pass and the Issue array on
                    // its second, so Issue is read only when category_list has at least two keys.
                    // A missing Request or Issue key throws and ends parsing.
                    for (int i = 0; i < jObjCategory.length(); i++) {
                        if (i == 0) {
                            JSONArray jsonRequest = jObjCategory.getJSONArray("Request");
                            if (jsonRequest != null) {
                                for (int j = 0; j < jsonRequest.length(); j++) {
                                    JSONObject jsonObject = jsonRequest.getJSONObject(j);
                                    TSRCategory category = parseTsrCategory(jsonObject);
                                    if (category != null) {
                                        listCategory.add(category);
                                    }
                                }
                                // Request categories are set even when the array is empty, whereas
                                // the Issue list below is set only when it has entries.
                                model.setListRequest(listCategory);
                            }
                        }
                        if (i == 1) {
                            JSONArray jsonRequest = jObjCategory.getJSONArray("Issue");
                            if (jsonRequest != null && jsonRequest.length() != 0) {
                                List<TSRCategory> listCategory1 = new ArrayList<>();
                                for (int j = 0; j < jsonRequest.length(); j++) {
                                    JSONObject jsonObject = jsonRequest.getJSONObject(j);
                                    TSRCategory category = parseTsrCategory(jsonObject);
                                    if (category != null) {
                                        listCategory1.add(category);
                                    }
                                }
                                model.setListIssue(listCategory1);
                            }
                        }
                    }

                }
                new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }


    /**
     * Groups requests by the keys of the data object, with each key becoming a section title.
     */
    @Deprecated
    public static TSRModel parseTsrList(Object obj) {
        TSRModel model = new TSRModel();

        try {
            JSONObject jObj = (JSONObject) obj;
            model.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));
            if (model.getStatus().equalsIgnoreCase("success")) {
                JSONObject jObjData = jObj.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());
                List<TSRListModel> list = new ArrayList<>();
                for (Iterator<String> iter = jObjData.keys(); iter.hasNext(); ) {
                    TSRListModel listModel = new TSRListModel();
                    String keys = iter.next();
                    listModel.setTsrTitle(keys);
                    List<TSRListDataModel> listTSRData = new ArrayList<>();
                    // parseTsrListDataArray returns one container per key, so each section's data
                    // list holds exactly one model whose own list carries the requests. For
                    // example, {"Open":[a,b]} gives one section "Open" holding one container with
                    // two requests.
                    TSRListDataModel listDataModel = parseTsrListDataArray(jObjData.getJSONArray(keys));
                    if (listDataModel != null) {
                        listTSRData.add(listDataModel);
                    }
                    listModel.setListTSRData(listTSRData);
                    list.add(listModel);
                }
                model.setListTSR(list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Reads the header text and the articles array from data. parseArticle never returns null, so
     * every element adds an article, even one only partly filled.
     */
    @Deprecated
    public static NewsModel parseNews(Object obj) {

        NewsModel model = new NewsModel();

        try {
            String data = (String) obj;
            JSONObject jObj = new JSONObject(data);
            model.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));
            if (model.getStatus().equalsIgnoreCase("success")) {
                JSONObject jsonObject = jObj.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());
                String headerText = jsonObject.getString("headertext");
                model.setHeaderText(headerText);
                JSONArray jsonArray = jsonObject.getJSONArray("articles");

                List<ArticleModel> listNews = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        ArticleModel model1 = parseArticle(jsonObject1);
                        if (model1 != null) {
                            listNews.add(model1);
                        }
                    }
                }
                // Set even when the array is empty, so after a successful parse the news list is
                // present.
                model.setListNews(listNews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Follows the same structure as parseNews with an extra title; each element of notices becomes
     * a NoticesModel through parseNotice.
     */
    @Deprecated
    public static NoticeBoardModel parseNoticeBoard(Object obj) {
        NoticeBoardModel model = new NoticeBoardModel();

        try {
            String data = (String) obj;
            JSONObject jObj = new JSONObject(data);
            model.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));
            if (model.getStatus().equalsIgnoreCase("success")) {
                JSONObject jsonObject = jObj.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());
                String title = jsonObject.getString("title");
                model.setTitle(title);
                String headerText = jsonObject.getString("headertext");
                model.setHeaderText(headerText);
                JSONArray jsonArray = jsonObject.getJSONArray("notices");

                List<NoticesModel> listNotices = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        NoticesModel model1 = parseNotice(jsonObject1);
                        if (model1 != null) {
                            listNotices.add(model1);
                        }
                    }
                }

                // Set even when the array is empty.
                model.setListNotices(listNotices);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Reads the visitor details for a scanned code: the visitor's name and company, the person
     * visited and that person's company, the last taken from company_name.
     */
    @Deprecated
    public static ScanMenuModel parseScanMenu(Object obj) {
        ScanMenuModel model = new ScanMenuModel();
        try {
            String response = (String) obj;
            JSONObject jsonObject = new JSONObject(response);
            model.setStatus(jsonObject.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setMessage(jsonObject.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));
            if (model.getStatus().equalsIgnoreCase("success")) {
                JSONObject data = jsonObject.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());
                String name = data.getString("visitor_name");
                model.setName(name);
                String companyName = data.getString("visitor_company");
                model.setCompanyName(companyName);
                String personVisiting = data.getString("person_visiting");
                model.setPersonVisiting(personVisiting);
                String companyVisiting = data.getString("company_name");
                model.setCompanyVisiting(companyVisiting);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }


    /**
     * Takes a parsed JSONObject and, on success, stores the image value from data; a missing image
     * leaves only status and message set.
     */
    @Deprecated
    public static ProfilePicModel parseProfilePic(Object obj) {
        ProfilePicModel model = new ProfilePicModel();
        try {
            JSONObject jsonObject = (JSONObject) obj;
            model.setStatus(jsonObject.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            model.setMessage(jsonObject.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));
            if (model.getStatus().equalsIgnoreCase("success")) {
                JSONObject data = jsonObject.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());
                String image = data.getString("image");
                model.setImage(image);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Builds the building info model: the header fields, the list of tabs to show, and per-tab
     * content from the page object.
     */
    @Deprecated
    public static BuildingInfoModel parseBuildingInfo(Object obj) {
        BuildingInfoModel buildingInfoModel = new BuildingInfoModel();
        try {
            String data = (String) obj;
            JSONObject jObj = new JSONObject(data);
            buildingInfoModel.setStatus(jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            buildingInfoModel.setMessage(jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));

            if (buildingInfoModel.getStatus().equalsIgnoreCase("success")) {
                JSONObject jsonData = jObj.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());
                String name = jsonData.getString("building_name");
                buildingInfoModel.setBuildingName(name);
                String bannerImage = jsonData.getString("banner_image");
                buildingInfoModel.setBannerImage(bannerImage);
                String title = jsonData.getString("title");
                buildingInfoModel.setTitle(title);

                // The tabs array is required; an empty one leaves the model's tabs unset.
                JSONArray jArray1 = jsonData.getJSONArray("tabs_to_display");
                List<String> tabs = new ArrayList<>();
                if (jArray1 != null && jArray1.length() > 0) {
                    for (int i = 0; i < jArray1.length(); i++) {
                        String key = jArray1.getString(i);
                        tabs.add(key);
                    }
                    buildingInfoModel.setTabs(tabs);
                }
                // The map is attached to the model before it is filled, so each put below is
                // visible through the model even if a later section throws.
                HashMap<String, String> tabTitles = new HashMap<>();
                buildingInfoModel.setTabTitles(tabTitles);

                // page is required, but each section inside it is optional and read with
                // optJSONObject, which gives null when the section is absent.
                JSONObject jsonPage = jsonData.getJSONObject("page");

                if (jsonPage != null) {
                    // Each present section records its title under the same key used to look the
                    // section up, so tab titles are keyed by the directory, amenities, map,
                    // contacts and floor-plan keys.
                    JSONObject jsonDirectory = jsonPage.optJSONObject(AppConsts.BUILDING_DIRECTORY_KEYS.DIRECTORY.getKey());
                    if (jsonDirectory != null) {
                        tabTitles.put(AppConsts.BUILDING_DIRECTORY_KEYS.DIRECTORY.getKey(), jsonDirectory.optString("title"));
                        String overview = jsonDirectory.optString("overview");
                        String highlights = jsonDirectory.optString("highlights");
                        buildingInfoModel.setOverview(overview);
                        buildingInfoModel.setHighlight(highlights);

                        // Directory entries go through parseKeyContactDetails, while key contacts
                        // below use parseContact; both yield ModelKeyContacts, but with different
                        // meanings for the same fields.
                        JSONArray jArray2 = jsonDirectory.optJSONArray("display_directory");
                        if (jArray2 != null && jArray2.length() > 0) {
                            List<ModelKeyContacts> listDirectory = new ArrayList<>();
                            for (int i = 0; i < jArray2.length(); i++) {
                                JSONObject jObject = jArray2.getJSONObject(i);
                                ModelKeyContacts contacts = parseKeyContactDetails(jObject);
                                if (contacts != null) {
                                    listDirectory.add(contacts);
                                }
                            }
                            buildingInfoModel.setListDirectory(listDirectory);
                        }
                    }

                    JSONObject jsonAmenities = jsonPage.optJSONObject(AppConsts.BUILDING_DIRECTORY_KEYS.AMENITIES.getKey());
                    if (jsonAmenities != null) {
                        tabTitles.put(AppConsts.BUILDING_DIRECTORY_KEYS.AMENITIES.getKey(), jsonAmenities.optString("title"));

                        JSONArray gallery = jsonAmenities.optJSONArray("images");
                        if (gallery != null && gallery.length() > 0) {
                            List<Gallery> galleryList = new ArrayList<>();
                            for (int i = 0; i < gallery.length(); i++) {
                                JSONObject img = gallery.getJSONObject(i);
                                Gallery imgModel = parseGallery(img);
                                if (imgModel != null) {
                                    galleryList.add(imgModel);
                                }
                            }

                            buildingInfoModel.setGallery(galleryList);
                        }

                    }

                    // The map section's lat, lng, address, city and country are all required. A
                    // missing one throws and skips the contacts and floor-plan sections, though
                    // titles already put remain.
                    JSONObject jsonMap = jsonPage.optJSONObject(AppConsts.BUILDING_DIRECTORY_KEYS.MAP.getKey());
                    if (jsonMap != null) {
                        tabTitles.put(AppConsts.BUILDING_DIRECTORY_KEYS.MAP.getKey(), jsonMap.optString("title"));
                        String lat = jsonMap.getString("lat");
                        buildingInfoModel.setLat(lat);
                        String lng = jsonMap.getString("lng");
                        buildingInfoModel.setLng(lng);
                        String address = jsonMap.getString("address");
                        buildingInfoModel.setAddress(address);
                        String city = jsonMap.getString("city");
                        buildingInfoModel.setCity(city);
                        String country = jsonMap.getString("country");
                        buildingInfoModel.setCountry(country);
                    }

                    JSONObject joContact = jsonPage.optJSONObject(AppConsts.BUILDING_DIRECTORY_KEYS.CONTACTS.getKey());
                    if (joContact != null) {
                        tabTitles.put(AppConsts.BUILDING_DIRECTORY_KEYS.CONTACTS.getKey(), joContact.optString("title"));

                        JSONArray jsonKey = joContact.optJSONArray("keycontacts");
                        if (jsonKey != null && jsonKey.length() > 0) {
                            List<ModelKeyContacts> listContacts = new ArrayList<>();

                            for (int i = 0; i < jsonKey.length(); i++) {
                                JSONObject object = jsonKey.getJSONObject(i);
                                ModelKeyContacts keyContacts = parseContact(object);
                                if (keyContacts != null) {
                                    listContacts.add(keyContacts);
                                }
                            }
                            buildingInfoModel.setListKeyContacts(listContacts);
                        }

                        // Leasing is optional, but when it is present its four keys are required.
                        JSONObject jsonLease = joContact.optJSONObject("Leasing");
                        if (jsonLease != null) {
                            String leasingPhoto = jsonLease.getString("lease_contact_photo");
                            buildingInfoModel.setLeasingPhoto(leasingPhoto);
                            String leaseEmail = jsonLease.getString("lease_contact_email");
                            buildingInfoModel.setEMail(leaseEmail);
                            String leasePhone = jsonLease.getString("lease_contact_phone");
                            buildingInfoModel.setPhone(leasePhone);
                            String leaseName = jsonLease.getString("lease_contact_name");
                            buildingInfoModel.setName(leaseName);

                        }
                    }

                    // Floor plans contribute only a tab title.
                    JSONObject floorPlans = jsonPage.optJSONObject(AppConsts.BUILDING_DIRECTORY_KEYS.FLOOR_PLANS.getKey());
                    if (floorPlans != null) {
                        tabTitles.put(AppConsts.BUILDING_DIRECTORY_KEYS.FLOOR_PLANS.getKey(), floorPlans.optString("title"));
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildingInfoModel;
    }

    /**
     * Parses the client response: the auth key sits beside data at the top level, and data maps
     * each state name to an array of buildings.
     */
    @Deprecated
    public static ClientModel parseClient(Object obj) {
        ClientModel clientModel = new ClientModel();
        try {
            String data = (String) obj;
            JSONObject jsonObject = new JSONObject(data);
            clientModel.setStatus(jsonObject.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey()));
            clientModel.setMessage(jsonObject.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey()));
            if (clientModel.getStatus().equalsIgnoreCase("success")) {
                // Read before data, so a response missing app_auth_key throws and yields no
                // states.
                clientModel.setAuthToken(jsonObject.getString("app_auth_key"));
                JSONObject jsonData = jsonObject.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());
                List<StateModel> listState = new ArrayList<>();
                for (Iterator<String> iter = jsonData.keys(); iter.hasNext(); ) {
                    StateModel stateModel = new StateModel();
                    String key = iter.next();
                    stateModel.setStateName(key);
                    JSONArray buildingList = jsonData.getJSONArray(key);
                    for (int i = 0; i < buildingList.length(); i++) {
                        JSONObject data1 = buildingList.getJSONObject(i);
                        BuildingModel buildingModel = parseBuilding(data1);
                        if (buildingModel != null) {
                            // The building list is created on the first building only, so a state
                            // with an empty array is still added but keeps StateModel's default
                            // list.
                            if (stateModel.getBuildingList() == null) {
                                stateModel.setBuildingList(new ArrayList<BuildingModel>());
                            }
                            stateModel.getBuildingList().add(buildingModel);
                        }
                    }
                    listState.add(stateModel);
                }
                clientModel.setListState(listState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientModel;
    }

    /**
     * Parses the building bootstrap response into the public fields of BuildingDataModel. After a
     * success status, the building, tenant, vendor list, user profile and client configuration
     * sections are required and read in this order. A missing required key ends parsing there, and
     * every later field keeps its default.
     */
    @Deprecated
    public static BuildingDataModel parseBuildingData(Object obj) {
        BuildingDataModel model = new BuildingDataModel();
        try {
            String data = (String) obj;
            Timber.d("data = " + data);
            JSONObject jObj = new JSONObject(data);
            model.status = jObj.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey());
            // The status code defaults to 0 when absent.
            model.statusCode = jObj.optInt(AppConsts.COMMON_API_KEYS.STATUS_CODE.getKey(), 0);
            model.message = jObj.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey());
            if (model.status.equalsIgnoreCase("success")) {

                JSONObject buildingData = jObj.getJSONObject(AppConsts.COMMON_API_KEYS.DATA.getKey());

                // Get building data
                JSONObject building = buildingData.getJSONObject(AppConsts.API_KEYS.BUILDING.getKey());

                model.buildingID = building.getString(AppConsts.API_KEYS.BUILDING_ID.getKey());
                model.buildingName = building.getString(AppConsts.API_KEYS.BUILDING_NAME.getKey());
                model.buildingAddress = building.getString(AppConsts.API_KEYS.BUILDING_ADDRESS.getKey());
                model.buildingCity = building.getString(AppConsts.API_KEYS.BUILDING_CITY.getKey());
                model.buildingState = building.getString(AppConsts.API_KEYS.BUILDING_STATE.getKey());
                model.buildingPostCode = building.getString(AppConsts.API_KEYS.BUILDING_POSTCODE.getKey());
                model.buildingCountry = building.getString(AppConsts.API_KEYS.BUILDING_COUNTRY.getKey());
                model.buildingURI = building.getString(AppConsts.API_KEYS.BUILDING_URI.getKey());
                model.buildingTenantServiceURI = building.getString(AppConsts.API_KEYS.BUILDING_TENANT_SERVICE.getKey());
                model.conciergeURL = building.getString("is_conceirge_url");
                model.buildingLatitude = building.getString(AppConsts.API_KEYS.BUILDING_LATITUDE.getKey());
                model.buildingLongitude = building.getString(AppConsts.API_KEYS.BUILDING_LONGITUDE.getKey());
                model.buildingTimeZone = building.getString(AppConsts.API_KEYS.BUILDING_TIME_ZONE.getKey());
                model.leaseContactEmail = building.getString(AppConsts.API_KEYS.BUILDING_CONTACT_EMAIL.getKey());
                model.leaseContactPhone = building.getString(AppConsts.API_KEYS.BUILDING_CONTACT_PHONE.getKey());
                model.leaseContactName = building.getString(AppConsts.API_KEYS.BUILDING_CONTACT_NAME.getKey());
                model.leaseReceptionEmail = building.getString(AppConsts.API_KEYS.BUILDING_RECEPTION_EMAIL.getKey());
                model.buildingCreated = building.getString(AppConsts.API_KEYS.BUILDING_CREATED.getKey());
                model.buildingModified = building.getString(AppConsts.API_KEYS.BUILDING_MODIFIED.getKey());
                // Footer style, mobile min and mobile max are read with getInt and are required;
                // launch-on-load is optional and true only for the value 1.
                model.buildingFooterMenuStyle = building.getInt(AppConsts.API_KEYS.BUILDING_FOOTER_MENU_STYLE.getKey());
                model.launchMenuOnLoad = building.optInt(AppConsts.API_KEYS.BUILDING_LAUNCH_MENU_ON_LOAD.getKey()) == 1;
                model.currencySymbol = building.getString(AppConsts.API_KEYS.CURRENCY_SYMBOL.getKey());
                model.buildingHeroImageUrl = building.optString(AppConsts.API_KEYS.BUILDING_HERO_IMAGE.getKey());
                // logo is assigned only when present, so the model's default stays otherwise.
                if (building.has(AppConsts.API_KEYS.LOGO.getKey())) {
                    model.logo = building.getString(AppConsts.API_KEYS.LOGO.getKey());
                }
                model.mobilePrefix = building.getString(AppConsts.API_KEYS.MOBILE_PREFIX.getKey());
                model.mobileMin = building.getInt(AppConsts.API_KEYS.MOBILE_MIN.getKey());
                model.mobileMax = building.getInt(AppConsts.API_KEYS.MOBILE_MAX.getKey());

                // Country codes
                JSONArray jsonCountryCode = building.getJSONArray(AppConsts.API_KEYS.COUNTRY_PREFIX.getKey());
                // Each country prefix entry is a one-key object handled by parseCountryCode; an
                // empty array leaves the list unset.
                if (jsonCountryCode != null && jsonCountryCode.length() != 0) {
                    ArrayList<ModelCountryCode> listCountryCode = new ArrayList<>();
                    for (int i = 0; i < jsonCountryCode.length(); i++) {
                        JSONObject country = jsonCountryCode.getJSONObject(i);
                        ModelCountryCode countryCode = parseCountryCode(country);
                        if (countryCode != null) {
                            listCountryCode.add(countryCode);
                        }
                    }
                    model.listCountryCode = listCountryCode;
                }

                // Tenant list
                JSONArray jsonArray = buildingData.getJSONArray(AppConsts.API_KEYS.TENANT.getKey());
                // The tenant array is read from data rather than from building; each entry becomes
                // a CompanyModel with its domains and pin flag.
                if (jsonArray != null && jsonArray.length() != 0) {
                    ArrayList<CompanyModel> tenantList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        CompanyModel cm = parseCompany(jo);
                        if (cm != null) {
                            tenantList.add(cm);
                        }
                    }
                    model.tenantList = tenantList;
                }

                // date_formats is optional. When it is present but cannot be mapped,
                // parseDateFormats returns null and that null is stored.
                JSONObject jsonDateFormats = building.optJSONObject("date_formats");
                if (jsonDateFormats != null) {
                    DateFormats dateFormats = parseDateFormats(jsonDateFormats);
                    model.dateFormats = dateFormats;
                }

                // Vendor List
                JSONArray vendorListJsonString = buildingData.getJSONArray(AppConsts.API_KEYS.VENDOR_LIST.getKey());
                // The vendor array is required and turned back into text for Gson; a Gson failure
                // stores null instead of an empty list.
                ArrayList<VendorList> vendorList = parseVendorList(vendorListJsonString.toString());
                model.vendorList = vendorList;

                // User profile
                JSONObject userProfile = buildingData.getJSONObject("user_profile");
                model.tenantID = userProfile.getString("tenantid");
                model.tenant = userProfile.getString("company");
                model.userFirstName = userProfile.getString("first_name");
                model.userLastName = userProfile.getString("last_name");
                model.userName = userProfile.getString("name");
                model.userEmail = userProfile.getString("email");
                model.userMobileNumber = userProfile.getString("mobile_number");

                // disable_visitor_access is required and kept as the raw string rather than a
                // boolean.
                model.disable_visitor_access = userProfile.getString("disable_visitor_access");

                // Registrations with 3rd parties flags
                model.isDallanexRegisteredUser = userProfile.optString("dallanex_building_access").equals("1");
                // Access flags are strings compared with "1"; optString turns a missing key into
                // an empty string, which reads as false.
                model.isGallagherUser = userProfile.optString("gallagher_access").equals("1");

                // can_building_toggle is optional and false when absent; when present, only "1"
                // counts as true.
                if (userProfile.has("can_building_toggle")) {
                    model.userCanToggleBuilding = userProfile.getString("can_building_toggle").equals("1");
                } else {
                    model.userCanToggleBuilding = false;
                }
                model.dallanexRequestEmail = building.optString("dallanex_email");

                JSONObject buildingAccess = buildingData.optJSONObject("building_access");
                // building_access is optional: without it the three access flags are false, and
                // both toggles are built by HIDSettingToggle.fromString from an empty string.
                model.isHidEnabled = buildingAccess != null && buildingAccess.optBoolean("hid");
                model.isGallagherEnabled = buildingAccess != null && buildingAccess.optBoolean("gallagher");
                model.isProxyEnabled = buildingAccess != null && buildingAccess.optBoolean("proxy");
                model.enableMobileId = HIDSettingToggle.fromString(
                        buildingAccess != null ? buildingAccess.optString("enable_mobile_id") : "");
                model.enableTwistGo = HIDSettingToggle.fromString(
                        buildingAccess != null ? buildingAccess.optString("enable_twist_go") : "");

                // Get client configuration
                JSONObject jsonClientConfig = buildingData.getJSONObject("client_configuration");
                // client_configuration is required, and so is allow_id_scanning within it; the
                // carousel flag and the flags below read with optString are false when missing.
                model.allowIdScanning = jsonClientConfig.getString("allow_id_scanning").equals("1");
                model.showCarouselOverlay = jsonClientConfig.optString("carousel_gradient_active").equals("1");

                // These policy texts are read through StringUtils.getJsonString rather than
                // getString, so their missing-key handling is defined there.
                model.regTermsText = StringUtils.getJsonString(jsonClientConfig, "reg_terms_policy_text");
                model.regPrivacyText = StringUtils.getJsonString(jsonClientConfig, "reg_privacy_policy_text");
                model.regGeneralVendorText = StringUtils.getJsonString(jsonClientConfig, "reg_general_vendor_policy_text");
                model.regIndividualVendorsText = 
                        StringUtils.getJsonString(jsonClientConfig, "reg_individual_vendors_policy_text");
                model.globalVendorsTitle = StringUtils.getJsonString(jsonClientConfig, "global_vendor_policy_title");
                model.enableConciergeQrScan = 
                        StringUtils.parseFlag(jsonClientConfig.optString("enable_concierge_qr_scanning"));

                model.displayTax = StringUtils.parseFlag(jsonClientConfig.optString("display_tax"));

                model.enable_stripe_subscriptions = 
                        jsonClientConfig.optString("enable_stripe_subscriptions").equals("1");
                model.enable_stripe_subscription_source = 
                        jsonClientConfig.optString("enable_stripe_subscription_source").equals("1");
                model.pollsEnabled = 
                        jsonClientConfig.optString(AppConsts.API_KEYS.BUILDING_POLLS_ENABLED.getKey()).equals("1");
                model.displayInterestGroups = jsonClientConfig.optString("display_interest_groups").equals("1");
                model.interestGroupLabel = jsonClientConfig.optString("interest_groups_label");
                // When the keys are absent, the suggestion character count defaults to 1 and the
                // QR expiry to 30 seconds.
                model.clientHintChars = jsonClientConfig.optInt("building_tenant_suggest_num_chars", 1);
                model.qrExpirySeconds = jsonClientConfig.optInt("qr_code_expiry_seconds", 30);

                // One Gson instance serves all four category arrays below.
                Gson gson = new Gson();

                // The four category arrays are required. Each element is read as a string and
                // mapped to Category by Gson, so an element that cannot be read as a string throws
                // and leaves later categories, terms and policy unset.
                JSONArray newsCategories = jsonClientConfig.getJSONArray("news_categories");
                ArrayList<Category> newsCategoryList = new ArrayList<>();
                if (newsCategories.length() > 0) {
                    for (int i = 0; i < newsCategories.length(); i++) {
                        newsCategoryList.add(gson.fromJson(newsCategories.getString(i), Category.class));
                    }
                }
                model.newsCategories = newsCategoryList;

                model.credit_card_disclaimer_text = 
                        jsonClientConfig.optString("credit_card_disclaimer_text");

                model.deeplink_schema = jsonClientConfig.optString("deeplink_scheme");

                JSONArray eventCategories = jsonClientConfig.getJSONArray("event_categories");
                ArrayList<Category> eventCategoryList = new ArrayList<>();
                if (eventCategories.length() > 0) {
                    for (int i = 0; i < eventCategories.length(); i++) {
                        eventCategoryList.add(gson.fromJson(eventCategories.getString(i), Category.class));
                    }
                }
                model.eventCategories = eventCategoryList;

                JSONArray conciergeCategories = jsonClientConfig.getJSONArray("concierge_categories");
                ArrayList<Category> conciergeCategoryList = new ArrayList<>();
                if (conciergeCategories.length() > 0) {
                    for (int i = 0; i < conciergeCategories.length(); i++) {
                        conciergeCategoryList.add(gson.fromJson(conciergeCategories.getString(i), Category.class));
                    }
                }
                model.conciergeCategories = conciergeCategoryList;

                JSONArray spacesCategories = jsonClientConfig.getJSONArray("spaces_categories");
                ArrayList<Category> spacesCategoryList = new ArrayList<>();
                if (spacesCategories.length() > 0) {
                    for (int i = 0; i < spacesCategories.length(); i++) {
                        spacesCategoryList.add(gson.fromJson(spacesCategories.getString(i), Category.class));
                    }
                }
                model.spaceCategories = spacesCategoryList;

                // privacy_policy is stored as termsOfUse; it and the default promo code are both
                // required.
                model.termsOfUse = jsonClientConfig.getString("privacy_policy");
                model.defaultPromoCode = jsonClientConfig.getString("default_promo_code");

                // visitor_tenant is optional, and a missing id or name becomes an empty string.
                JSONObject jsonVisitorTenant = buildingData.optJSONObject("visitor_tenant");
                if (jsonVisitorTenant != null) {
                    model.visitorTenantId = jsonVisitorTenant.optString("id");
                    model.visitorTenantName = jsonVisitorTenant.optString("name");
                }

                // Follows the same pattern as can_building_toggle: absent means false, and present
                // means true only for "1".
                if (jsonClientConfig.has("disable_product_popup")) {
                    model.disableProductPopup = jsonClientConfig.getString("disable_product_popup").equals("1");
                } else {
                    model.disableProductPopup = false;
                }
                // The building's policy value is read as text and mapped onto PolicyResponse with
                // Gson; the tax rate and tax name stay strings and are required.
                String  jsonPolicy = building.getString("policy");
                model.policy = new Gson().fromJson(jsonPolicy, PolicyResponse.class);
                model.taxRate = building.getString("taxrate");
                model.taxName = building.getString("taxname");
                // Offline access defaults to false and the proxy client id to an empty string.
                model.offlineAccessEnabled = building.optBoolean("offline_access_enabled", false);

                String proxyClientId = building.optString("proxy_client_id", "");
                model.proxyClientId = proxyClientId;

                // app_store_urls is optional: without it softUpdateVersion keeps its default, and
                // with it a missing softUpdateVersion becomes an empty string.
                JSONObject appStoreUrlsJson = jsonClientConfig.optJSONObject("app_store_urls");
                if (appStoreUrlsJson != null) {
                    String softUpdateVersion = appStoreUrlsJson.optString("softUpdateVersion", "");
                    model.softUpdateVersion = softUpdateVersion;
                }
            }
        } catch (Exception e) {
            // Any failure above is only printed and the partly filled model is returned, so
            // callers should check the status and the fields they need.
            e.printStackTrace();
        }

        return model;
    }

}
