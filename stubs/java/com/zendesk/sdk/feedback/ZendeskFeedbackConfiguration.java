// Stand-in for the Zendesk SDK 1.x's ZendeskFeedbackConfiguration (not served by any registry): what a new
// support request is filed with.
package com.zendesk.sdk.feedback;

import java.util.List;

public interface ZendeskFeedbackConfiguration {

    List<String> getTags();

    String getAdditionalInfo();

    String getRequestSubject();
}
