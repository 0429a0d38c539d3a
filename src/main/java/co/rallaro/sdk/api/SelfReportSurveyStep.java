/*
 * Serializable model of one self-report survey step as Moshi reads it. Hyphenated JSON keys map to
 * camel-case fields through @Json. Options, button titles and next steps are kept as lists of raw
 * string maps rather than typed objects.
 */
package co.rallaro.sdk.api;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SelfReportSurveyStep implements Serializable {

    public String id;
    public String title;
    public String description;
    public SelfReportSurveyStepType type;
    public SelfReportStepLink link;
    public List<Map<String, String>> options;
    @Json(name = "option-groups")
    public List<OptionGroup> optionGroups;
    @Json(name = "date-range")
    public DateRange dateRange;



    @Json(name = "conditional-button-title")
    public List<Map<String, String>> conditionalButtonTitle;

    @Json(name = "default-button-title")
    public String defaultButtonTitle;


    /**
     * Each element is a string-to-string map; defaultNextStep below is used alongside it.
     */
    @Json(name = "conditional-next-step")
    public List<Map<String, String>> conditionalNextStep;

    //contains the step ID
    @Json(name = "default-next-step")
    public String defaultNextStep;
}
