package com.appspot.garleza_server.gameScoreRankingAPI;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * GameScoreRankingAPI request.
 *
 * @param <T> type of response object
 */
public abstract class GameScoreRankingAPIRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * @param abstractGoogleClient the google client
     * @param requestMethod HTTP Method
     * @param uriTemplate the URI template for the path relative to the base URL
     * @param content A POJO that can be serialized into JSON or {@code null} for none
     * @param responseClass response class to parse into
     */
    public GameScoreRankingAPIRequest(GameScoreRankingAPI abstractGoogleClient, String requestMethod,
            String uriTemplate, Object content, Class<T> responseClass) {
        super(abstractGoogleClient, requestMethod, uriTemplate, content, responseClass);
    }

    @Override
    public final GameScoreRankingAPI getAbstractGoogleClient() {
        // The cast always succeeds: the constructor takes only a GameScoreRankingAPI, and final
        // stops overrides from changing that.
        return (GameScoreRankingAPI) super.getAbstractGoogleClient();
    }

    @Override
    public GameScoreRankingAPIRequest<T> setDisableGZipContent(boolean disableGZipContent) {
        // Returns this class so chained calls stay typed. true sends the request body without
        // gzip.
        return (GameScoreRankingAPIRequest<T>) super.setDisableGZipContent(disableGZipContent);
    }

    @Override
    public GameScoreRankingAPIRequest<T> set(String parameterName, Object value) {
        // Same narrowing for set(); values stored under unknown names become query parameters.
        return (GameScoreRankingAPIRequest<T>) super.set(parameterName, value);
    }
}
