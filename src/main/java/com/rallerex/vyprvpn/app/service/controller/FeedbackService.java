package com.rallerex.vyprvpn.app.service.controller;

import com.rallerex.vyprvpn.app.datamodel.models.ContactRequest;
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogic;

/**
 * Sends the older contact forms (accountController.feedbackService,
 * serviceController.contactRequestHandler) through the older BusinessLogicModel's feedback call;
 * the result comes back as the feedback-sending broadcast.
 */
public class FeedbackService {
    public final LogUploader logUploader = new LogUploader();

    public void send(ContactRequest request) {
        BusinessLogic.getInstance().getBusinessLogicModel().sendFeedBack(request.type,
                request.includeConnectionLog, request.includeApplicationLog, request.message,
                request.optionalEmail, request.optionalTicketNumber);
    }

    public void submit(ContactRequest request) {
        send(request);
    }
}
