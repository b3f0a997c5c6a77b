// Stand-in for the Zendesk SDK 1.x's ZendeskConfig (not served by any registry): keeps the ticket form and
// custom fields new requests are filed with.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.request.CustomField;

import java.util.ArrayList;
import java.util.List;

public enum ZendeskConfig {

    INSTANCE;

    private Long ticketFormId;
    private List<CustomField> customFields = new ArrayList<CustomField>();

    public void setTicketFormId(Long ticketFormId) {
        this.ticketFormId = ticketFormId;
    }

    public Long getTicketFormId() {
        return ticketFormId;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = new ArrayList<CustomField>(customFields);
    }

    public List<CustomField> getCustomFields() {
        return new ArrayList<CustomField>(customFields);
    }
}
