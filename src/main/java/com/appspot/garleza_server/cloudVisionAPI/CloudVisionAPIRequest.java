package com.appspot.garleza_server.cloudVisionAPI;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * CloudVisionAPI request.
 *
 * @param <T> type of response object
 */
public abstract class CloudVisionAPIRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * @param abstractGoogleClient the google client
     * @param requestMethod HTTP Method
     * @param uriTemplate the URI template for the path relative to the base URL
     * @param content A POJO that can be serialized into JSON or {@code null} for none
     * @param responseClass response class to parse into
     */
    public CloudVisionAPIRequest(CloudVisionAPI abstractGoogleClient, String requestMethod,
            String uriTemplate, Object content, Class<T> responseClass) {
        super(abstractGoogleClient, requestMethod, uriTemplate, content, responseClass);
    }

    @Override
    public final CloudVisionAPI getAbstractGoogleClient() {
        // The cast cannot fail: the only constructor accepts a CloudVisionAPI, and final keeps
        // subclasses from returning anything else.
        return (CloudVisionAPI) super.getAbstractGoogleClient();
    }

    @Override
    public CloudVisionAPIRequest<T> setDisableGZipContent(boolean disableGZipContent) {
        // Covariant override so chained calls keep this type. Passing true sends the request body
        // uncompressed.
        return (CloudVisionAPIRequest<T>) super.setDisableGZipContent(disableGZipContent);
    }

    @Override
    public CloudVisionAPIRequest<T> set(String parameterName, Object value) {
        return (CloudVisionAPIRequest<T>) super.set(parameterName, value);
    }
}
