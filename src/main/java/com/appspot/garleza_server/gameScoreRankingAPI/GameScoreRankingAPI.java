package com.appspot.garleza_server.gameScoreRankingAPI;

import com.appspot.garleza_server.gameScoreRankingAPI.model.GameScoreInfo;
import com.appspot.garleza_server.gameScoreRankingAPI.model.GameScoreInfoCollection;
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
 * Service definition for GameScoreRankingAPI (v1).
 *
 * <p>
 * Instances are created through its {@link Builder}.
 * </p>
 */
@SuppressWarnings("javadoc")
public class GameScoreRankingAPI extends AbstractGoogleJsonClient {

    static {
        // Evaluated once, when the class loads. It requires google-api-client major version 1 with
        // minor version at least 15; otherwise IllegalStateException aborts class initialization
        // and no client can be created.
        Preconditions.checkState(
                GoogleUtils.MAJOR_VERSION == 1 &&
                        GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                        "You need at least version 1.15 of google-api-client to run version " +
                        "1.21.0 of the gameScoreRankingAPI library.", GoogleUtils.VERSION);
    }

    /**
     * @param builder builder
     */
    GameScoreRankingAPI(Builder builder) {
        super(builder);
    }

    /**
     * Only forwards to the base class, which applies the builder's GoogleClientRequestInitializer
     * if one was set. Each factory method below relies on this call.
     */
    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        super.initialize(httpClientRequest);
    }

    /**
     * An accessor for creating requests from the GameScoreRanking collection.
     *
     * @return the resource collection
     */
    public GameScoreRanking gameScoreRanking() {
        return new GameScoreRanking();
    }

    /**
     * The "gameScoreRanking" collection of methods.
     */
    public class GameScoreRanking {

        /**
         * Creates and initializes a request for a page of high scores.
         *
         * After setting any optional parameters, call the {@link GetHighScores#execute()} method to
         * invoke the remote operation.
         *
         * @param userId user id
         * @param gameId game id
         * @param gameOptionsId game options id
         * @param offset offset of the first score
         * @param limit maximum number of scores
         * @return the request
         */
        public GetHighScores getHighScores(String userId, String gameId, String gameOptionsId, Integer offset, Integer limit) throws IOException {
            GetHighScores result = new GetHighScores(userId, gameId, gameOptionsId, offset, limit);
            // Initialize before returning. Constructing GetHighScores directly leaves it without
            // the builder's request initializer.
            initialize(result);
            return result;
        }

        public class GetHighScores extends GameScoreRankingAPIRequest<GameScoreInfoCollection> {

            /**
             * Creates a request for a page of high scores. The client must initialize this
             * instance immediately after invoking the constructor.
             *
             * @param userId user id
             * @param gameId game id
             * @param gameOptionsId game options id
             * @param offset offset of the first score
             * @param limit maximum number of scores
             */
            protected GetHighScores(String userId, String gameId, String gameOptionsId, Integer offset, Integer limit) {
                // The body is null, and all five values go into the path. With userId u1, gameId
                // g1, gameOptionsId o1, offset 20 and limit 10, the URL ends in
                // gameScoreRankingAPI/v1/gamescoreinfocollection/u1/g1/o1/20/10.
                super(GameScoreRankingAPI.this, "POST", "gamescoreinfocollection/{userId}/{gameId}/{gameOptionsId}/{offset}/{limit}", null, GameScoreInfoCollection.class);
                // Checks run in parameter order, so the first null argument is the one named in
                // the message. Any null throws NullPointerException before a URL is built.
                this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
                this.gameId = Preconditions.checkNotNull(gameId, "Required parameter gameId must be specified.");
                this.gameOptionsId = Preconditions.checkNotNull(gameOptionsId, "Required parameter gameOptionsId must be specified.");
                // offset and limit are only null-checked. Zero or negative values reach the server
                // unchanged.
                this.offset = Preconditions.checkNotNull(offset, "Required parameter offset must be specified.");
                this.limit = Preconditions.checkNotNull(limit, "Required parameter limit must be specified.");
            }

            @Key
            private String userId;

            @Key
            private String gameId;

            @Key
            private String gameOptionsId;

            @Key
            private Integer offset;

            @Key
            private Integer limit;

            @Override
            public GetHighScores set(String parameterName, Object value) {
                // Covariant override for chaining. Names that match no @Key field end up as query
                // parameters on the URL.
                return (GetHighScores) super.set(parameterName, value);
            }
        }

        /**
         * Creates and initializes a request for a user's score info.
         *
         * After setting any optional parameters, call the {@link GetScoreInfo#execute()} method to
         * invoke the remote operation.
         *
         * @param userId user id
         * @param gameId game id
         * @param gameOptionsId game options id
         * @return the request
         */
        public GetScoreInfo getScoreInfo(String userId, String gameId, String gameOptionsId) throws IOException {
            GetScoreInfo result = new GetScoreInfo(userId, gameId, gameOptionsId);
            // Must follow construction directly, so the builder's request initializer reaches this
            // request.
            initialize(result);
            return result;
        }

        public class GetScoreInfo extends GameScoreRankingAPIRequest<GameScoreInfo> {

            /**
             * Creates a request for a user's score info. The client must initialize this
             * instance immediately after invoking the constructor.
             *
             * @param userId user id
             * @param gameId game id
             * @param gameOptionsId game options id
             */
            protected GetScoreInfo(String userId, String gameId, String gameOptionsId) {
                // Same three path segments as submitScore, but with no body. Only the template
                // prefix tells the two calls apart.
                super(GameScoreRankingAPI.this, "POST", "gamescoreinfo/{userId}/{gameId}/{gameOptionsId}", null, GameScoreInfo.class);
                this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
                this.gameId = Preconditions.checkNotNull(gameId, "Required parameter gameId must be specified.");
                this.gameOptionsId = Preconditions.checkNotNull(gameOptionsId, "Required parameter gameOptionsId must be specified.");
            }

            @Key
            private String userId;

            @Key
            private String gameId;

            @Key
            private String gameOptionsId;

            @Override
            public GetScoreInfo set(String parameterName, Object value) {
                return (GetScoreInfo) super.set(parameterName, value);
            }
        }

        /**
         * Creates and initializes a request that submits a score.
         *
         * After setting any optional parameters, call the {@link SubmitScore#execute()} method to
         * invoke the remote operation.
         *
         * @param userId user id
         * @param gameId game id
         * @param gameOptionsId game options id
         * @param content the {@link GameScoreInfo}
         * @return the request
         */
        public SubmitScore submitScore(String userId, String gameId, String gameOptionsId, GameScoreInfo content) throws IOException {
            SubmitScore result = new SubmitScore(userId, gameId, gameOptionsId, content);
            // The request is initialized here. content is not checked, so a null content is
            // accepted at this point.
            initialize(result);
            return result;
        }

        public class SubmitScore extends GameScoreRankingAPIRequest<GameScoreInfo> {

            /**
             * Creates a request that submits a score. The client must initialize this instance
             * immediately after invoking the constructor.
             *
             * @param userId user id
             * @param gameId game id
             * @param gameOptionsId game options id
             * @param content the {@link GameScoreInfo}
             */
            protected SubmitScore(String userId, String gameId, String gameOptionsId, GameScoreInfo content) {
                // Unlike the two reads, this sends content as the JSON body and the ids in the
                // path, for example submitScore/u1/g1/o1. The reply is parsed as a GameScoreInfo.
                super(GameScoreRankingAPI.this, "POST", "submitScore/{userId}/{gameId}/{gameOptionsId}", content, GameScoreInfo.class);
                this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
                this.gameId = Preconditions.checkNotNull(gameId, "Required parameter gameId must be specified.");
                this.gameOptionsId = Preconditions.checkNotNull(gameOptionsId, "Required parameter gameOptionsId must be specified.");
            }

            @Key
            private String userId;

            @Key
            private String gameId;

            @Key
            private String gameOptionsId;

            @Override
            public SubmitScore set(String parameterName, Object value) {
                return (SubmitScore) super.set(parameterName, value);
            }
        }

    }

    /**
     * Builder for {@link GameScoreRankingAPI}.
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
                    "gameScoreRankingAPI/v1/",
                    httpRequestInitializer,
                    false);
        }

        /** Builds a new instance of {@link GameScoreRankingAPI}. */
        @Override
        public GameScoreRankingAPI build() {
            return new GameScoreRankingAPI(this);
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
