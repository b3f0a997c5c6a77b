// Stand-in for the Zendesk SDK 1.x's BaseZendeskFeedbackConfiguration (not served by any registry): no tags
// and no additional info unless a subclass gives them.
package com.zendesk.sdk.feedback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseZendeskFeedbackConfiguration implements ZendeskFeedbackConfiguration {

    @Override
    public List<String> getTags() {
        return new ArrayList<String>();
    }

    @Override
    public String getAdditionalInfo() {
        return null;
    }
}
