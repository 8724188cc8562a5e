package com.appspot.garleza_server.licenceAPI;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;

/**
 * Service definition for LicenceAPI (v1).
 */
public class LicenceAPI extends AbstractGoogleJsonClient {

  static {
    // Class loading fails with IllegalStateException unless the google-api-client on the classpath
    // has major version 1 and minor version 15 or above. A major version 2 client fails as well.
    com.google.api.client.util.Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION.intValue() == 1 &&
        com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION.intValue() >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.16.0-rc of the licenceAPI library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * @param builder builder
   */
  LicenceAPI(Builder builder) {
    super(builder);
  }

  /**
   * Runs for every request built by the Licence factory methods. It only delegates, so setup added
   * here applies to all four methods at once.
   */
  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * An accessor for creating requests from the Licence collection.
   *
   * @return the resource collection
   */
  public Licence licence() {
    // Returns a new accessor on each call. It holds no state and only builds requests bound to
    // this client.
    return new Licence();
  }

  /**
   * The "licence" collection of methods.
   */
  public class Licence {

    /**
     * Create a request for the method "licence.activateLicence".
     *
     * This request holds the parameters needed by the licenceAPI server.  After setting any optional
     * parameters, call the {@link ActivateLicence#execute()} method to invoke the remote operation.
     *
     * @return the request
     */
    public ActivateLicence activateLicence(String imei, String serialLicence) throws java.io.IOException {
      // The constructor throws NullPointerException for a null imei or serialLicence before any
      // network call is made.
      ActivateLicence result = new ActivateLicence(imei, serialLicence);
      // Must run right after construction so the client-level request initializers apply to this
      // request.
      initialize(result);
      return result;
    }

    public class ActivateLicence extends LicenceAPIRequest<com.appspot.garleza_server.licenceAPI.model.LicenceHash> {

      private static final String REST_PATH = "activateLicence/{imei}/{serialLicence}";

      /**
       * Create a request for the method "licence.activateLicence".
       *
       * This request holds the parameters needed by the the licenceAPI server.  After setting any optional
       * parameters, call the {@link ActivateLicence#execute()} method to invoke the remote operation. <p>
       * {@link LicenceAPI#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       */
      protected ActivateLicence(String imei, String serialLicence) {
        // POST with null content sends no JSON body. The response is parsed into LicenceHash.
        super(LicenceAPI.this, "POST", REST_PATH, null, com.appspot.garleza_server.licenceAPI.model.LicenceHash.class);
        this.imei = com.google.api.client.util.Preconditions.checkNotNull(imei, "Required parameter imei must be specified.");
        this.serialLicence = com.google.api.client.util.Preconditions.checkNotNull(serialLicence, "Required parameter serialLicence must be specified.");
      }

      /**
       * Renaming this field breaks the {imei} expansion in REST_PATH.
       */
      @com.google.api.client.util.Key
      private java.lang.String imei;

      @com.google.api.client.util.Key
      private java.lang.String serialLicence;

      @Override
      public ActivateLicence set(String parameterName, Object value) {
        return (ActivateLicence) super.set(parameterName, value);
      }
    }

    /**
     * Create a request for the method "licence.refreshLicence".
     *
     * This request holds the parameters needed by the licenceAPI server.  After setting any optional
     * parameters, call the {@link RefreshLicence#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.appspot.garleza_server.licenceAPI.model.LicenceHash}
     * @return the request
     */
    public RefreshLicence refreshLicence(com.appspot.garleza_server.licenceAPI.model.LicenceHash content) throws java.io.IOException {
      RefreshLicence result = new RefreshLicence(content);
      initialize(result);
      return result;
    }

    /**
     * The LicenceHash content is serialized as the JSON body, and there are no path parameters.
     * Null content is not rejected here.
     */
    public class RefreshLicence extends LicenceAPIRequest<com.appspot.garleza_server.licenceAPI.model.LicenceHash> {

      private static final String REST_PATH = "refreshLicence";

      /**
       * Create a request for the method "licence.refreshLicence".
       *
       * This request holds the parameters needed by the the licenceAPI server.  After setting any optional
       * parameters, call the {@link RefreshLicence#execute()} method to invoke the remote operation. <p>
       * {@link LicenceAPI#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.appspot.garleza_server.licenceAPI.model.LicenceHash}
       */
      protected RefreshLicence(com.appspot.garleza_server.licenceAPI.model.LicenceHash content) {
        super(LicenceAPI.this, "POST", REST_PATH, content, com.appspot.garleza_server.licenceAPI.model.LicenceHash.class);
      }

      @Override
      public RefreshLicence set(String parameterName, Object value) {
        return (RefreshLicence) super.set(parameterName, value);
      }
    }

    /**
     * Create a request for the method "licence.refreshOldLicence".
     *
     * This request holds the parameters needed by the licenceAPI server.  After setting any optional
     * parameters, call the {@link RefreshOldLicence#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.appspot.garleza_server.licenceAPI.model.LicenceHash}
     * @return the request
     */
    public RefreshOldLicence refreshOldLicence(String options, com.appspot.garleza_server.licenceAPI.model.LicenceHash content) throws java.io.IOException {
      RefreshOldLicence result = new RefreshOldLicence(options, content);
      initialize(result);
      return result;
    }

    public class RefreshOldLicence extends LicenceAPIRequest<com.appspot.garleza_server.licenceAPI.model.LicenceHash> {

      /**
       * options is expanded into the path and content is sent as the body. Only options is checked
       * for null.
       */
      private static final String REST_PATH = "refreshOldLicence/{options}";

      /**
       * Create a request for the method "licence.refreshOldLicence".
       *
       * This request holds the parameters needed by the the licenceAPI server.  After setting any optional
       * parameters, call the {@link RefreshOldLicence#execute()} method to invoke the remote operation. <p>
       * {@link LicenceAPI#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.appspot.garleza_server.licenceAPI.model.LicenceHash}
       */
      protected RefreshOldLicence(String options, com.appspot.garleza_server.licenceAPI.model.LicenceHash content) {
        super(LicenceAPI.this, "POST", REST_PATH, content, com.appspot.garleza_server.licenceAPI.model.LicenceHash.class);
        this.options = com.google.api.client.util.Preconditions.checkNotNull(options, "Required parameter options must be specified.");
      }

      @com.google.api.client.util.Key
      private java.lang.String options;

      @Override
      public RefreshOldLicence set(String parameterName, Object value) {
        return (RefreshOldLicence) super.set(parameterName, value);
      }
    }

    /**
     * Create a request for the method "licence.upgradeLicence".
     *
     * This request holds the parameters needed by the licenceAPI server.  After setting any optional
     * parameters, call the {@link UpgradeLicence#execute()} method to invoke the remote operation.
     *
     * @return the request
     */
    public UpgradeLicence upgradeLicence(String imei, String serialLicence) throws java.io.IOException {
      UpgradeLicence result = new UpgradeLicence(imei, serialLicence);
      initialize(result);
      return result;
    }

    /**
     * Has the same shape as ActivateLicence, with no body and two path parameters, but a different
     * REST path.
     */
    public class UpgradeLicence extends LicenceAPIRequest<com.appspot.garleza_server.licenceAPI.model.LicenceHash> {

      private static final String REST_PATH = "upgradeLicence/{imei}/{serialLicence}";

      /**
       * Create a request for the method "licence.upgradeLicence".
       *
       * This request holds the parameters needed by the the licenceAPI server.  After setting any optional
       * parameters, call the {@link UpgradeLicence#execute()} method to invoke the remote operation. <p>
       * {@link LicenceAPI#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       */
      protected UpgradeLicence(String imei, String serialLicence) {
        super(LicenceAPI.this, "POST", REST_PATH, null, com.appspot.garleza_server.licenceAPI.model.LicenceHash.class);
        this.imei = com.google.api.client.util.Preconditions.checkNotNull(imei, "Required parameter imei must be specified.");
        this.serialLicence = com.google.api.client.util.Preconditions.checkNotNull(serialLicence, "Required parameter serialLicence must be specified.");
      }

      @com.google.api.client.util.Key
      private java.lang.String imei;

      @com.google.api.client.util.Key
      private java.lang.String serialLicence;

      @Override
      public UpgradeLicence set(String parameterName, Object value) {
        return (UpgradeLicence) super.set(parameterName, value);
      }
    }

  }

  /**
   * Builder for {@link LicenceAPI}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The request URL is root URL + "licenceAPI/v1/" + REST_PATH, for example
      // ".../licenceAPI/v1/activateLicence/123/ABC". The final false disables the legacy "data"
      // wrapper, so responses are parsed as bare JSON objects.
      super(
          transport,
          jsonFactory,
          "https://licence-server.example/_ah/api/",
          "licenceAPI/v1/",
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link LicenceAPI}. */
    @Override
    public LicenceAPI build() {
      return new LicenceAPI(this);
    }

    /**
     * These overrides only narrow the return type to Builder, so chained calls can still reach
     * build().
     */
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
        com.google.api.client.googleapis.services.GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
