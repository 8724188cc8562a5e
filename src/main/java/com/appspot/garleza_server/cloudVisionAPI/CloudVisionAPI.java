package com.appspot.garleza_server.cloudVisionAPI;

import com.appspot.garleza_server.cloudVisionAPI.model.CloudVisionInfo;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for CloudVisionAPI (v1).
 *
 * <p>
 * Instances are created through its {@link Builder}.
 * </p>
 */
@SuppressWarnings("javadoc")
public class CloudVisionAPI extends AbstractGoogleJsonClient {
    static {
        // Runs once, when the class is first loaded. Any google-api-client outside 1.15 through
        // 1.x fails with IllegalStateException, which surfaces as ExceptionInInitializerError, so
        // no client of this service can be built at all.
        Preconditions.checkState(
                GoogleUtils.MAJOR_VERSION == 1 &&
                        GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                        "You need at least version 1.15 of google-api-client to run version " +
                        "1.21.0 of the cloudVisionAPI library.", GoogleUtils.VERSION);
    }

    /**
     * @param builder builder
     */
    CloudVisionAPI(Builder builder) {
        super(builder);
    }

    /**
     * Delegates unchanged, so a request only receives the GoogleClientRequestInitializer given to
     * the builder, if any. This is the per-service hook for defaults shared by every request.
     */
    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        super.initialize(httpClientRequest);
    }

    /**
     * An accessor for creating requests from the CloudVision collection.
     *
     * @return the resource collection
     */
    public CloudVision cloudVision() {
        return new CloudVision();
    }

    /**
     * The "cloudVision" collection of methods.
     */
    public class CloudVision {

        /**
         * Creates and initializes a request for "refreshCloudVisionInfo".
         *
         * After setting any optional parameters, call the {@link RefreshCloudVisionInfo#execute()}
         * method to invoke the remote operation.
         *
         * @param content the {@link CloudVisionInfo}
         * @return the request
         */
        public RefreshCloudVisionInfo refreshCloudVisionInfo(CloudVisionInfo content) throws IOException {
            RefreshCloudVisionInfo result = new RefreshCloudVisionInfo(content);
            // Must run before the request is handed out. A RefreshCloudVisionInfo made through its
            // constructor alone never sees the builder's request initializer.
            initialize(result);
            return result;
        }

        public class RefreshCloudVisionInfo extends CloudVisionAPIRequest<CloudVisionInfo> {

            /**
             * Creates a request for "refreshCloudVisionInfo". The client must initialize this
             * instance immediately after invoking the constructor.
             *
             * @param content the {@link CloudVisionInfo}
             */
            protected RefreshCloudVisionInfo(CloudVisionInfo content) {
                super(CloudVisionAPI.this, "POST", "refreshCloudVisionInfo", content, CloudVisionInfo.class);
            }

            @Override
            public RefreshCloudVisionInfo set(String parameterName, Object value) {
                // Narrowed return type keeps chained calls typed. Names that match no @Key field
                // are sent as query parameters.
                return (RefreshCloudVisionInfo) super.set(parameterName, value);
            }
        }

    }

    /**
     * Builder for {@link CloudVisionAPI}.
     *
     * <p>
     * Implementation is not thread-safe.
     * </p>
     */
    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        /**
         * Returns an instance of a new builder.
         *
         * @param transport HTTP transport
         * @param jsonFactory JSON factory
         * @param httpRequestInitializer HTTP request initializer or {@code null} for none
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory,
                HttpRequestInitializer httpRequestInitializer) {
            // The final false is the legacy data-wrapper flag, so bodies are plain JSON objects
            // with no "data" envelope around them.
            super(
                    transport,
                    jsonFactory,
                    "https://api-server.example/_ah/api/",
                    "cloudVisionAPI/v1/",
                    httpRequestInitializer,
                    false);
        }

        /** Builds a new instance of {@link CloudVisionAPI}. */
        @Override
        public CloudVisionAPI build() {
            return new CloudVisionAPI(this);
        }

        @Override
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public Builder setServicePath(String servicePath) {
            return (Builder) super.setServicePath(servicePath);
        }

        @Override
        public Builder setApplicationName(String applicationName) {
            return (Builder) super.setApplicationName(applicationName);
        }

        @Override
        public Builder setGoogleClientRequestInitializer(
                GoogleClientRequestInitializer googleClientRequestInitializer) {
            return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
        }
    }
}
