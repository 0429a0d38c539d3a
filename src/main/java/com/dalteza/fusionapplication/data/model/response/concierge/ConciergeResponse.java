package com.dalteza.fusionapplication.data.model.response.concierge;

import com.dalteza.fusionapplication.feature.concierge.ModelConcierge;
import com.dalteza.fusionapplication.feature.concierge.ModelConciergeList;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents the overall response model for a Concierge service, containing information such as
 * services, header text, title, and user details.
 */
public class ConciergeResponse implements Serializable {

    /**
     * The list of Concierge services available.
     */
    @SerializedName("services")
    public ArrayList<ConciergeService> services;

    /**
     * The header text for the Concierge service.
     */
    @SerializedName("header_text")
    public String headerText;

    /**
     * The title of the Concierge service.
     */
    @SerializedName("title")
    public String title;

    /**
     * The user details associated with the Concierge service.
     */
    @SerializedName("userdetails")
    public UserDetails userDetails;

    /**
     * Maps the data from ConciergeResponse to the corresponding ModelConcierge model.
     *
     * @return ModelConcierge - The mapped model representing the Concierge service.
     */
    public ModelConcierge mapDataToModelConcierge() {
        // Copies the title, header text and the user's contact fields. userDetails and services
        // must both be non-null, because each is dereferenced here without a check.
        ModelConcierge mainModel = new ModelConcierge();
        mainModel.title = this.title;
        mainModel.headerText = this.headerText;
        mainModel.name = this.userDetails.name;
        mainModel.email = this.userDetails.email;
        mainModel.mobile = this.userDetails.mobile;
        mainModel.company = this.userDetails.company;

        // Sized to the service count, so the model list matches services one to one and in the
        // same order; an empty services list gives an empty model list.
        mainModel.listConcierge = new ArrayList<>(this.services.size());

        // Map individual concierge services to ModelConciergeList
        for (int i = 0; i < this.services.size(); i++) {
            ModelConciergeList conciergeAdapterModel = new ModelConciergeList();
            ConciergeService service = services.get(i);
            conciergeAdapterModel.serviceID = service.serviceId;
            conciergeAdapterModel.title = service.title;
            conciergeAdapterModel.buttonText = service.buttonText;
            conciergeAdapterModel.description = service.description;
            conciergeAdapterModel.mode = service.mode;
            conciergeAdapterModel.imageURL = service.image;
            // isReadOnly is an int, so the model gets its decimal text: 1 becomes "1" and 0
            // becomes "0".
            conciergeAdapterModel.readOnly = String.valueOf(service.isReadOnly);
            // Lists, links and flags are assigned by reference, so the model and this response
            // share the same image, field and subscription lists.
            conciergeAdapterModel.listImages = service.images;
            conciergeAdapterModel.requireApproval = service.requireApproval;
            conciergeAdapterModel.summary = service.summary;
            conciergeAdapterModel.listFields = service.customFields;
            conciergeAdapterModel.subscriptions = service.subscriptions;
            conciergeAdapterModel.payNow = service.payNow;
            conciergeAdapterModel.payLater = service.payLater;
            conciergeAdapterModel.currencySymbol = service.currencySymbol;
            conciergeAdapterModel.externalLinks = service.externalLinks;
            mainModel.listConcierge.add(conciergeAdapterModel);
        }
        return mainModel;
    }
}
