/*
 * Keeps a player's online scores and paged high-score tables in step with a remote ranking
 * service, keyed by a game id and a game options id. Public calls either answer from local state
 * or start an AsyncTask. Local state is the last score info saved in SharedPreferences, or pages
 * held in an in-memory cache. Each task builds a service client, tries the remote call up to three
 * times in the background and hands the outcome to publishProgress. Progress handlers run on the
 * main thread: they store what came back, mirror it into local high-score managers for known
 * games, and call the listener's success or error method.
 */
package com.garleza.minigames;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.appspot.garleza_server.gameScoreRankingAPI.GameScoreRankingAPI;
import com.appspot.garleza_server.gameScoreRankingAPI.model.GameScoreInfo;
import com.appspot.garleza_server.gameScoreRankingAPI.model.GameScoreInfoCollection;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.garleza.minigames.dice421.Dice421HighScoresManager;
import com.garleza.minigames.dice421.Dice421Options;
import com.garleza.minigames.memory.MemoryGameConstants;
import com.garleza.minigames.memory.MemoryGameHighScoresManager;
import com.garleza.minigames.memory.MemoryGameOptions;
import com.garleza.minigames.utils.TextUtils;
import com.garleza.server.SessionManagerClient;
import com.garleza.server.utils.CloudEndpointUtils;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class OnlineRankingManager {

    private static final String TAG = OnlineRankingManager.class.getSimpleName();

    /**
     * Matched by exact class in the tasks' error handling, and a hit gives result code -2;
     * subclasses of these types are not matched and end up as -3.
     */
    private static final List<Class<? extends IOException>> NETWORK_ERROR_EXCEPTIONS = Arrays.asList(new Class[] {ConnectException.class, UnknownHostException.class, SocketException.class, SocketTimeoutException.class});
    /**
     * Exact-class matches here give result code -1; this list is checked only after the network
     * list misses.
     */
    private static final List<Class<? extends IOException>> BRIEF_NETWORK_ERROR_EXCEPTIONS = Arrays.asList(new Class[] {GoogleJsonResponseException.class, EOFException.class});

    private Context context = null;
    /**
     * In-memory cache only: the outer key is gameId and gameOptionsId concatenated with no
     * separator, the inner key is the page number, and the value is that page as last fetched. It
     * is written from onProgressUpdate, so on the main thread.
     */
    protected HashMap<String, HashMap<Integer, List<GameScoreInfo>>> highScoresCacheMap = null;

    public OnlineRankingManager(Context context) {
        this.context = context;
        this.highScoresCacheMap = new HashMap<>();
    }

    // GameScoreInfo management

    public GameScoreInfo getLastScoreInfo(String gameId, String gameOptionsId) {
        // Reads the JSON saved by setSubmittedScoreInfo; a missing key yields null, which
        // stringToGameScoreInfo passes through as null.
        String gameScoreInfoStr = getSharedPreferences().getString(getScoreInfoKey(gameId, gameOptionsId), null);
        return stringToGameScoreInfo(gameScoreInfoStr);
    }

    /**
     * Always asks the server, without session headers, and reports through the listener on the
     * main thread; each call creates a new cached thread pool to run the task.
     */
    public void getUpdatedScoreInfo(String gameId, String gameOptionsId, ScoreInfoRetrieveListener listener) {
        AsyncScoreInfoRetriever scoreInfoRetriever = new AsyncScoreInfoRetriever(gameId, gameOptionsId, listener);
        scoreInfoRetriever.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Does nothing, and calls no listener, when scoreInfo is null. A null nickname is set to "" on
     * the caller's object first, so both the duplicate check and the server see "".
     */
    public void submitNewScore(String gameId, String gameOptionsId, GameScoreInfo scoreInfo, ScoreInfoRetrieveListener listener) {
        if (scoreInfo != null) {
            if (scoreInfo.getNickname() == null) {
                scoreInfo.setNickname("");
            }
            boolean submitScore = true;
            // The last score info stored on this device; when there is none, the score is always
            // submitted.
            GameScoreInfo submittedScoreInfo = getLastScoreInfo(gameId, gameOptionsId);
            if (submittedScoreInfo != null) {
                // Nickname, date and score must all match for the score to count as already sent;
                // rank and flag are ignored. Example: same nickname and date but stored score 120
                // against new score 150, so it is submitted.
                if (TextUtils.areStringsEquals(submittedScoreInfo.getNickname(), scoreInfo.getNickname())
                        && java.util.Objects.equals(submittedScoreInfo.getDate(), scoreInfo.getDate())
                        && java.util.Objects.equals(submittedScoreInfo.getScore(), scoreInfo.getScore())) {
                    submitScore = false;
                } else {
                    submitScore = true;
                }
            }
            if (submitScore) {
                // Submits through a session-authenticated client; the server's reply is stored and
                // passed to the listener.
                AsyncScoreInfoUpdater scoreInfoUpdater = new AsyncScoreInfoUpdater(gameId, gameOptionsId, scoreInfo, listener);
                scoreInfoUpdater.executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                if (listener != null) {
                    // The score was already sent, so only the stored info is refreshed from the
                    // server; with no listener nothing happens at all.
                    getUpdatedScoreInfo(gameId, gameOptionsId, listener);
                }
            }
        }
    }

    // HighScores management
    public void getHighScores(String gameId, String gameOptionsId, int pageNumber, boolean forceRefresh, HighScoresRetrieveListener listener) {
        // A cache hit answers synchronously on the caller's thread, before this method returns. A
        // miss, or forceRefresh, starts a background fetch whose result replaces that page in the
        // cache.
        List<GameScoreInfo> highScores = getHighScoresFromCache(gameId, gameOptionsId, pageNumber);
        if (highScores != null && !forceRefresh) {
            if (listener != null) {
                listener.onHighScoresRetrieved(gameId, gameOptionsId, highScores, pageNumber);
            }
        } else {
            AsyncHighScoresRetriever highScoresRetriever = new AsyncHighScoresRetriever(gameId, gameOptionsId, pageNumber, listener);
            highScoresRetriever.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    public HashMap<Integer, List<GameScoreInfo>> getHighScoresFromCache(String gameId, String gameOptionsId) {
        // Key is the two ids concatenated with no separator, the same key AsyncHighScoresRetriever
        // writes under.
        String cacheKey = gameId + gameOptionsId;
        return highScoresCacheMap.get(cacheKey);
    }

    public List<GameScoreInfo> getHighScoresFromCache(String gameId, String gameOptionsId, int pageNumber) {
        HashMap<Integer, List<GameScoreInfo>> highScoresPerPage = getHighScoresFromCache(gameId, gameOptionsId);
        // Null both when the pair has no cached pages and when this page was never fetched.
        return (highScoresPerPage != null) ? highScoresPerPage.get(pageNumber) : null;
    }

    /**
     * Drops every cached page for the pair, so the next getHighScores call for any page goes to
     * the server.
     */
    public void clearHighScoresCache(String gameId, String gameOptionsId) {
        String cacheKey = gameId + gameOptionsId;
        highScoresCacheMap.remove(cacheKey);
    }


    protected String getUserId() {
        // Uses the Google user id whenever the device has a Google account, else the device id;
        // this id is sent with every ranking request.
        return (com.garleza.utilities.UtilityBox.getFirstGoogleAccount(context) != null) ? com.garleza.utilities.UtilityBox.getGoogleUserId(context) : com.garleza.utilities.UtilityBox.getDeviceId(context);
    }

    protected SharedPreferences getSharedPreferences() {
        // Private preferences file holding the last score info per game and options pair.
        return context.getSharedPreferences("OnlineRanking", Context.MODE_PRIVATE);
    }

    /**
     * Called from progress handlers with a server reply. Besides saving the JSON, it mirrors the
     * score into the local high-score table when the ids map to a known game. Unknown ids, or a
     * score that cannot be converted, skip only the mirroring. apply() writes asynchronously, but
     * later reads of the same SharedPreferences see the new value.
     */
    protected void setSubmittedScoreInfo(String gameId, String gameOptionsId, GameScoreInfo scoreInfo) {
        String gameScoreInfoStr = gameScoreInfoToString(scoreInfo);
        Pair<AbstractHighScoresManager, AbstractGameOptions> highScoresManagerAndOptions = createFromOnlineIds(context, gameId, gameOptionsId);
        if (highScoresManagerAndOptions != null && highScoresManagerAndOptions.first != null && highScoresManagerAndOptions.second != null) {
            MiniGamesScore gamesScore = MiniGamesScore.createFromGameScoreInfo(scoreInfo);
            if (gamesScore != null) {
                highScoresManagerAndOptions.first.submitScore(highScoresManagerAndOptions.second, gamesScore);
            }
        }
        if (gameScoreInfoStr != null) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(getScoreInfoKey(gameId, gameOptionsId), gameScoreInfoStr);
            editor.apply();
        }
    }

    /**
     * Example: gameId "421" and options "xx10" give "ScoreInfo-421-xx10".
     */
    protected static String getScoreInfoKey(String gameId, String gameOptionsId) {
        return "ScoreInfo-" + gameId + "-" + gameOptionsId;
    }

    /**
     * Stores only date, nickname, rank and score; the flag is not saved, and stringToGameScoreInfo
     * sets it again on load. Returns null for a null input or when JSONStringer throws.
     */
    protected static String gameScoreInfoToString(GameScoreInfo gameScoreInfo) {
        if (gameScoreInfo != null) {
            try {
                JSONStringer jsonStringer = new JSONStringer().object();
                jsonStringer.key("date");
                jsonStringer.value(gameScoreInfo.getDate());
                jsonStringer.key("nickname");
                jsonStringer.value(gameScoreInfo.getNickname());
                jsonStringer.key("rank");
                jsonStringer.value(gameScoreInfo.getRank());
                jsonStringer.key("score");
                jsonStringer.value(gameScoreInfo.getScore());
                return jsonStringer.endObject().toString();
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * All four keys must be present with the expected types, or the JSONException is swallowed and
     * null is returned. The flag is always set to the your-score flag on load.
     */
    protected static GameScoreInfo stringToGameScoreInfo(String gameScoreInfoStr) {
        GameScoreInfo gameScoreInfo = null;
        if (gameScoreInfoStr != null && !gameScoreInfoStr.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(gameScoreInfoStr);
                long date = jsonObject.getLong("date");
                String nickname = jsonObject.getString("nickname");
                int rank = jsonObject.getInt("rank");
                int score = jsonObject.getInt("score");
                gameScoreInfo = new GameScoreInfo();
                gameScoreInfo.setDate(date);
                gameScoreInfo.setNickname(nickname);
                gameScoreInfo.setRank(rank);
                gameScoreInfo.setScore(score);
                gameScoreInfo.setFlag(MiniGamesConstants.GAME_SCORE_INFO_FLAG_YOUR_SCORE);
            } catch (JSONException e) {
            }
        }
        return gameScoreInfo;
    }

    /**
     * Without a session the client is built with no request initializer. With one, connect() is
     * tried up to three times in a row without delay. If all three fail, null is returned, and the
     * calling task then reports an error with result code 0 and a null exception.
     */
    protected GameScoreRankingAPI getGameScoreRankingAPI(boolean withSessionManager) {
        HttpRequestInitializer httpRequestInitializer = null;

        if (withSessionManager) {
            final SessionManagerClient sessionManager = new SessionManagerClient();
            boolean isConnected = false;
            for (int i = 0; i < 3; i++) {
                isConnected = sessionManager.connect();
                if (isConnected) {
                    break;
                }
            }
            if (isConnected) {
                httpRequestInitializer = new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest req) throws IOException {
                        // Runs for each request, so the session headers are fetched at send time.
                        req.getHeaders().putAll(sessionManager.getAuthentificationHeaders());
                    }
                };
            }
        }

        GameScoreRankingAPI gameScoreRankingAPI = null;

        if (!withSessionManager || httpRequestInitializer != null) {
            GameScoreRankingAPI.Builder builder = new GameScoreRankingAPI.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(),
                    httpRequestInitializer);
            builder.setApplicationName("garleza-server");
            // The builder passes through CloudEndpointUtils before build, so any endpoint or
            // transport changes are made there.
            builder = CloudEndpointUtils.updateBuilder(builder);
            gameScoreRankingAPI = builder.build();
        }

        return gameScoreRankingAPI;
    }

    /**
     * Maps server ids to a local high-score manager and its options, or returns null for unknown
     * games and unparsable ids. Only the characters after the first two of the options id are
     * read; the first two are not checked.
     */
    protected static Pair<AbstractHighScoresManager, AbstractGameOptions> createFromOnlineIds(Context context, String gameId, String gameOptionsId) {
        Pair<AbstractHighScoresManager, AbstractGameOptions> highScoresManagerAndOptions = null;

        if ("421".equals(gameId) && gameOptionsId != null && gameOptionsId.length() > 2) {
            // Example: "xx10" gives maxTurns 10; "xx" fails the length check and "xxab" fails the
            // parse, both giving null.
            String maxTurnsStr = gameOptionsId.substring(2);
            try {
                int maxTurns = Integer.parseInt(maxTurnsStr);
                highScoresManagerAndOptions = new Pair<AbstractHighScoresManager, AbstractGameOptions>(new Dice421HighScoresManager(context), new Dice421Options(maxTurns));
            } catch (NumberFormatException e) {
            }
        } else if ("Memory".equals(gameId) && gameOptionsId != null && gameOptionsId.length() > 2) {
            String gameOptionsIdsParts = new String(gameOptionsId);
            boolean textToSpeechMode = false;
            boolean hiddenMode = false;
            // Suffixes are stripped in a fixed order, Tts then Hid, so both flags need the form
            // "...HidTts". Example: "ab6HidTts" becomes "ab6Hid", then "ab6", giving 6 buttons
            // with text-to-speech and hidden mode on. "ab6TtsHid" leaves "ab6Tts", fails to parse
            // and gives null.
            if (gameOptionsIdsParts.endsWith("Tts")) {
                textToSpeechMode = true;
                gameOptionsIdsParts = gameOptionsIdsParts.substring(0, gameOptionsIdsParts.length() - 3);
            }
            if (gameOptionsIdsParts.endsWith("Hid")) {
                hiddenMode = true;
                gameOptionsIdsParts = gameOptionsIdsParts.substring(0, gameOptionsIdsParts.length() - 3);
            }
            String maxButtonsStr = gameOptionsIdsParts.substring(2);
            try {
                int maxButtons = Integer.parseInt(maxButtonsStr);
                // Button sounds are always the default, since the options id carries no sound
                // setting.
                highScoresManagerAndOptions = new Pair<AbstractHighScoresManager, AbstractGameOptions>(new MemoryGameHighScoresManager(context), new MemoryGameOptions(maxButtons, textToSpeechMode, hiddenMode, MemoryGameConstants.ButtonSounds.Default));
            } catch (NumberFormatException e) {
            }
        }

        return highScoresManagerAndOptions;
    }



    // HighScoresRetrieveListener

    public static interface HighScoresRetrieveListener {

        /**
         * Called on the main thread; highScores is never null, and is an empty list when the
         * server returned no items.
         */
        void onHighScoresRetrieved(String gameId, String gameOptionsId, List<GameScoreInfo> highScores, int pageNumber);

        /**
         * error is -1, -2 or -3 according to the exception lists, or 0 with a null exception when
         * no client could be built.
         */
        void onError(String gameId, String gameOptionsId, int error, Exception exception);

    }

    /**
     * Fetches one page. The result goes through publishProgress rather than onPostExecute, which
     * is not overridden, so the cache write and the listener call happen in onProgressUpdate on
     * the main thread.
     */
    private class AsyncHighScoresRetriever extends AsyncTask<Void, List<GameScoreInfo>, List<GameScoreInfo>> {

        private String gameId = null;
        private String gameOptionsId = null;
        private int pageNumber = 0;
        private HighScoresRetrieveListener listener = null;

        /**
         * Holds the code of the most recent failed attempt; each later failure overwrites it.
         */
        private int resultCode = 0;
        private Exception caughtException = null;

        private AsyncHighScoresRetriever(String gameId, String gameOptionsId, int pageNumber, HighScoresRetrieveListener listener) {
            this.gameId = gameId;
            this.gameOptionsId = gameOptionsId;
            this.pageNumber = pageNumber;
            this.listener = listener;
        }

        public String getGameId() {
            return gameId;
        }

        public String getGameOptionsId() {
            return gameOptionsId;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Exception getCaughtException() {
            return caughtException;
        }

        public HighScoresRetrieveListener getListener() {
            return listener;
        }

        @Override
        protected List<GameScoreInfo> doInBackground(Void... params) {
            GameScoreRankingAPI gameScoreRankingAPI = getGameScoreRankingAPI(false);
            if (gameScoreRankingAPI != null) {
                // Up to three attempts with no pause between them; both a null reply and an
                // exception lead to another try.
                for (int i = 0; i < 3; i++) {
                    try {
                        // Pages hold ten entries: page 0 asks for offset 0, page 3 for offset 30.
                        int offset = getPageNumber() * 10;
                        int limit = 10;
                        GameScoreInfoCollection gameScoreInfoList = gameScoreRankingAPI.gameScoreRanking().getHighScores(getUserId(), getGameId(), getGameOptionsId(),
                                offset, limit).execute();
                        if (gameScoreInfoList != null) {
                            // Publishes exactly one value, so onProgressUpdate takes its success
                            // path.
                            publishProgress(gameScoreInfoList.getItems());
                            return gameScoreInfoList.getItems();
                        }
                    } catch (Exception exception) {
                        caughtException = exception;
                        Log.w(TAG, "Exception while getting HighScores", exception);
                        if (NETWORK_ERROR_EXCEPTIONS.contains(exception.getClass())) {
                            resultCode = -2;
                        }
                        else if (BRIEF_NETWORK_ERROR_EXCEPTIONS.contains(exception.getClass())) {
                            resultCode = -1;
                        }
                        else {
                            resultCode = -3;
                        }
                    }
                }
            }
            // Publishing no values signals failure: onProgressUpdate sees an empty array and calls
            // onError.
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(List<GameScoreInfo>[] values) {
            super.onProgressUpdate(values);

            if (values != null && values.length > 0) {
                List<GameScoreInfo> highScores = values[0];
                if (highScores == null) {
                    // A reply with no items counts as success with an empty list, and is cached as
                    // such.
                    highScores = new ArrayList<>();
                }
                for (GameScoreInfo gameScoreInfo : highScores) {
                    if (gameScoreInfo.getNickname() == null) {
                        gameScoreInfo.setNickname("");
                    }
                    // Entries flagged as the player's own score are saved as the last submitted
                    // score and mirrored locally.
                    if (gameScoreInfo.getFlag() == MiniGamesConstants.GAME_SCORE_INFO_FLAG_YOUR_SCORE) {
                        setSubmittedScoreInfo(getGameId(), getGameOptionsId(), gameScoreInfo);
                    }
                }
                String cacheKey = gameId + gameOptionsId;
                HashMap<Integer, List<GameScoreInfo>> highScoresCache = getHighScoresFromCache(gameId, gameOptionsId);
                if (highScoresCache == null) {
                    highScoresCache = new HashMap<>();
                }
                // Only this page is replaced; other cached pages of the same pair keep their
                // earlier contents.
                highScoresCache.put(pageNumber, highScores);
                highScoresCacheMap.put(cacheKey, highScoresCache);
                if (getListener() != null) {
                    getListener().onHighScoresRetrieved(getGameId(), getGameOptionsId(), highScores, getPageNumber());
                }
            } else {
                if (getListener() != null) {
                    getListener().onError(getGameId(), getGameOptionsId(), getResultCode(), getCaughtException());
                }
            }
        }

    }

    // ScoreInfoRetrieveListener

    public static interface ScoreInfoRetrieveListener {

        void onScoreInfoRetrieved(String gameId, String gameOptionsId, GameScoreInfo scoreInfo);

        void onError(String gameId, String gameOptionsId, int error, Exception exception);

    }

    /**
     * Shared retry and delivery logic for single score-info calls; subclasses supply only the
     * remote call. The session flag decides whether the client carries authentication headers.
     */
    private abstract class AsyncAbstractScoreInfoRetriever extends AsyncTask<Void, GameScoreInfo, GameScoreInfo> {

        private String gameId = null;
        private String gameOptionsId = null;
        private boolean requireSessionManager = false;
        private ScoreInfoRetrieveListener listener = null;

        /**
         * Code of the most recent failed attempt, with the same values as in
         * AsyncHighScoresRetriever.
         */
        private int resultCode = 0;
        private Exception caughtException = null;

        private AsyncAbstractScoreInfoRetriever(String gameId, String gameOptionsId, boolean requireSessionManager, ScoreInfoRetrieveListener listener) {
            this.gameId = gameId;
            this.gameOptionsId = gameOptionsId;
            this.requireSessionManager = requireSessionManager;
            this.listener = listener;
        }

        public String getGameId() {
            return gameId;
        }

        public String getGameOptionsId() {
            return gameOptionsId;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Exception getCaughtException() {
            return caughtException;
        }

        public ScoreInfoRetrieveListener getListener() {
            return listener;
        }

        @Override
        protected GameScoreInfo doInBackground(Void... params) {
            GameScoreRankingAPI gameScoreRankingAPI = getGameScoreRankingAPI(requireSessionManager);
            if (gameScoreRankingAPI != null) {
                for (int i = 0; i < 3; i++) {
                    try {
                        // Same rules as the high-score fetch: three tries with no pause, and a
                        // null reply or an exception leads to a retry.
                        GameScoreInfo gameScoreInfo = retrieveScoreInfo(gameScoreRankingAPI, getUserId(), getGameId(), getGameOptionsId());
                        if (gameScoreInfo != null) {
                            publishProgress(gameScoreInfo);
                            return gameScoreInfo;
                        }
                    } catch (Exception exception) {
                        caughtException = exception;
                        Log.w(TAG, "Exception while getting GameScoreInfo", exception);
                        if (NETWORK_ERROR_EXCEPTIONS.contains(exception.getClass())) {
                            resultCode = -2;
                        }
                        else if (BRIEF_NETWORK_ERROR_EXCEPTIONS.contains(exception.getClass())) {
                            resultCode = -1;
                        }
                        else {
                            resultCode = -3;
                        }
                    }
                }
            }
            publishProgress();
            return null;
        }

        /**
         * Runs on the background thread; returning null counts as a failed attempt.
         */
        protected abstract GameScoreInfo retrieveScoreInfo(GameScoreRankingAPI gameScoreRankingAPI, String userId, String gameId, String gameOptionsId) throws Exception;

        @Override
        protected void onProgressUpdate(GameScoreInfo[] values) {
            super.onProgressUpdate(values);

            if (values != null && values.length > 0) {
                GameScoreInfo newGameScoreInfo = values[0];
                // Every successful reply is saved as the last submitted score, which is what lets
                // submitNewScore skip resending the same score.
                setSubmittedScoreInfo(getGameId(), getGameOptionsId(), newGameScoreInfo);
                if (getListener() != null) {
                    getListener().onScoreInfoRetrieved(getGameId(), getGameOptionsId(), newGameScoreInfo);
                }
            } else {
                if (getListener() != null) {
                    getListener().onError(getGameId(), getGameOptionsId(), getResultCode(), getCaughtException());
                }
            }
        }
    }

    private class AsyncScoreInfoRetriever extends AsyncAbstractScoreInfoRetriever {

        private AsyncScoreInfoRetriever(String gameId, String gameOptionsId, ScoreInfoRetrieveListener listener) {
            super(gameId, gameOptionsId, false, listener);
        }

        @Override
        protected GameScoreInfo retrieveScoreInfo(GameScoreRankingAPI gameScoreRankingAPI, String userId, String gameId, String gameOptionsId) throws Exception {
            // Read-only lookup, sent without session headers.
            return gameScoreRankingAPI.gameScoreRanking().getScoreInfo(userId, gameId, gameOptionsId).execute();
        }
    }

    private class AsyncScoreInfoUpdater extends AsyncAbstractScoreInfoRetriever {

        private GameScoreInfo scoreInfo = null;

        private AsyncScoreInfoUpdater(String gameId, String gameOptionsId, GameScoreInfo scoreInfo, ScoreInfoRetrieveListener listener) {
            super(gameId, gameOptionsId, true, listener);
            this.scoreInfo = scoreInfo;
        }

        @Override
        protected GameScoreInfo retrieveScoreInfo(GameScoreRankingAPI gameScoreRankingAPI, String userId, String gameId, String gameOptionsId) throws Exception {
            // Sends the score given to the constructor; what gets stored afterwards is the info
            // the server returns, not that score.
            return gameScoreRankingAPI.gameScoreRanking().submitScore(userId, gameId, gameOptionsId, scoreInfo).execute();
        }
    }

}
