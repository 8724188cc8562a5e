package com.appspot.garleza_server.licenceAPI;

/**
 * LicenceAPI request base class.
 */
public abstract class LicenceAPIRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL. If it starts with a "/"
   *        the base path from the base URL will be stripped out. The URI template can also be a
   *        full URL. URI template expansion is done using
   *        {@link com.google.api.client.http.UriTemplate#expand(String, String, Object, boolean)}
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public LicenceAPIRequest(LicenceAPI client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    // Bodies and responses are handled as JSON through the client's JsonFactory. Responses are
    // parsed into responseClass.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** {@inheritDoc} */
  @Override
  public final LicenceAPI getAbstractGoogleClient() {
    // This cast always succeeds because the only constructor accepts a LicenceAPI.
    return (LicenceAPI) super.getAbstractGoogleClient();
  }

  /** {@inheritDoc} */
  @Override
  public LicenceAPIRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (LicenceAPIRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public LicenceAPIRequest<T> set(String parameterName, Object value) {
    // Returns the concrete request type to keep the chain typed. A name that matches a @Key field
    // writes that field, so path parameters can be changed after construction.
    return (LicenceAPIRequest<T>) super.set(parameterName, value);
  }
}
