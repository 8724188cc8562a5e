package com.appspot.garleza_server.freeTrialAPI;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * FreeTrialAPI request.
 *
 * @param <T> type of response object
 */
public abstract class FreeTrialAPIRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * @param abstractGoogleClient the google client
     * @param requestMethod HTTP Method
     * @param uriTemplate the URI template for the path relative to the base URL
     * @param content A POJO that can be serialized into JSON or {@code null} for none
     * @param responseClass response class to parse into
     */
    public FreeTrialAPIRequest(FreeTrialAPI abstractGoogleClient, String requestMethod,
            String uriTemplate, Object content, Class<T> responseClass) {
        super(abstractGoogleClient, requestMethod, uriTemplate, content, responseClass);
    }

    @Override
    public final FreeTrialAPI getAbstractGoogleClient() {
        // Always a FreeTrialAPI, since the constructor accepts nothing else. final keeps that
        // guarantee for every subclass.
        return (FreeTrialAPI) super.getAbstractGoogleClient();
    }

    @Override
    public FreeTrialAPIRequest<T> setDisableGZipContent(boolean disableGZipContent) {
        // Covariant return for chaining. true turns off gzip for the request body.
        return (FreeTrialAPIRequest<T>) super.setDisableGZipContent(disableGZipContent);
    }

    @Override
    public FreeTrialAPIRequest<T> set(String parameterName, Object value) {
        return (FreeTrialAPIRequest<T>) super.set(parameterName, value);
    }
}
