package com.appspot.garleza_server.freeTrialAPI;

import com.appspot.garleza_server.freeTrialAPI.model.FreeTrialInfo;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for FreeTrialAPI (v1).
 *
 * <p>
 * Instances are created through its {@link Builder}.
 * </p>
 */
@SuppressWarnings("javadoc")
public class FreeTrialAPI extends AbstractGoogleJsonClient {

    static {
        // Runs once, at class load. A google-api-client below 1.15, or with any major version
        // other than 1, throws IllegalStateException here, and every later use of this class
        // fails.
        Preconditions.checkState(
                GoogleUtils.MAJOR_VERSION == 1 &&
                        GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                        "You need at least version 1.15 of google-api-client to run version " +
                        "1.18.0-rc of the freeTrialAPI library.", GoogleUtils.VERSION);
    }

    /**
     * @param builder builder
     */
    FreeTrialAPI(Builder builder) {
        super(builder);
    }

    /**
     * Plain delegation: requests get only the GoogleClientRequestInitializer set on the builder.
     * Service-wide request defaults would be applied at this point.
     */
    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        super.initialize(httpClientRequest);
    }

    /**
     * An accessor for creating requests from the FreeTrial collection.
     *
     * @return the resource collection
     */
    public FreeTrial freeTrial() {
        return new FreeTrial();
    }

    /**
     * The "freeTrial" collection of methods.
     */
    public class FreeTrial {

        /**
         * Creates and initializes a request that activates the free trial.
         *
         * After setting any optional parameters, call the {@link Activate#execute()} method to
         * invoke the remote operation.
         *
         * @param currentDeviceTime the device's current time
         * @return the request
         */
        public Activate activate(Long currentDeviceTime) throws IOException {
            Activate result = new Activate(currentDeviceTime);
            // Initialization has to happen here, right after construction, or the builder's
            // request initializer is skipped for this Activate.
            initialize(result);
            return result;
        }

        public class Activate extends FreeTrialAPIRequest<FreeTrialInfo> {

            /**
             * Creates a request that activates the free trial. The client must initialize this
             * instance immediately after invoking the constructor.
             *
             * @param currentDeviceTime the device's current time
             */
            protected Activate(Long currentDeviceTime) {
                super(FreeTrialAPI.this, "POST", "activateFreeTrial/{currentDeviceTime}", null, FreeTrialInfo.class);
                // A null time throws NullPointerException here, before any network call, because
                // the path cannot be expanded without it.
                this.currentDeviceTime = Preconditions.checkNotNull(currentDeviceTime, "Required parameter currentDeviceTime must be specified.");
            }

            @Key
            private Long currentDeviceTime;

            @Override
            public Activate set(String parameterName, Object value) {
                return (Activate) super.set(parameterName, value);
            }
        }

        /**
         * Creates and initializes a request that refreshes the free trial info.
         *
         * After setting any optional parameters, call the {@link Refresh#execute()} method to
         * invoke the remote operation.
         *
         * @return the request
         */
        public Refresh refresh() throws IOException {
            Refresh result = new Refresh();
            initialize(result);
            return result;
        }

        public class Refresh extends FreeTrialAPIRequest<FreeTrialInfo> {

            /**
             * Creates a request that refreshes the free trial info. The client must initialize
             * this instance immediately after invoking the constructor.
             */
            protected Refresh() {
                // No path parameters and no body. Every call is identical apart from headers or
                // query parameters added by initializers or set().
                super(FreeTrialAPI.this, "POST", "refreshFreeTrialInfo", null, FreeTrialInfo.class);
            }

            @Override
            public Refresh set(String parameterName, Object value) {
                return (Refresh) super.set(parameterName, value);
            }
        }

    }

    /**
     * Builder for {@link FreeTrialAPI}.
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
            super(
                    transport,
                    jsonFactory,
                    "https://api-server.example/_ah/api/",
                    "freeTrialAPI/v1/",
                    httpRequestInitializer,
                    false);
        }

        /** Builds a new instance of {@link FreeTrialAPI}. */
        @Override
        public FreeTrialAPI build() {
            return new FreeTrialAPI(this);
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
