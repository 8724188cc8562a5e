package com.fsck.k9.mail.store;

import com.fsck.k9.Account;
import com.fsck.k9.mail.AuthenticationFailedException;
import com.fsck.k9.mail.CertificateValidationException;
import com.fsck.k9.mail.MessagingException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * K-9 Mail replacement (stubs/): reads a K-9 server URI such as "imap+ssl+://user:pass@host:993"
 * into Jakarta Mail session properties. Security suffixes: "+ssl+" SSL with checked certificates,
 * "+ssl" SSL accepting any certificate, "+tls+" STARTTLS required, "+tls" STARTTLS when offered
 * (any certificate). Certificates the user accepted for the account are trusted too.
 */
public class ServerSettings {
    public final String type;
    public final String protocol;
    public final String host;
    public final int port;
    public final String username;
    public final String password;
    private final String security;
    private final Account account;
    private X509Certificate[] lastChain;

    public ServerSettings(Account account, String uri) throws MessagingException {
        this.account = account;
        URI u;
        try {
            u = new URI(uri);
        } catch (Exception e) {
            throw new MessagingException("Invalid server URI", e);
        }
        String scheme = u.getScheme() == null ? "" : u.getScheme();
        int plus = scheme.indexOf('+');
        type = plus < 0 ? scheme : scheme.substring(0, plus);
        security = plus < 0 ? "" : scheme.substring(plus);
        if (!type.equals("imap") && !type.equals("pop3") && !type.equals("smtp")) {
            throw new MessagingException("Unsupported protocol " + type);
        }
        protocol = security.startsWith("+ssl") ? type + "s" : type;
        host = u.getHost();
        port = u.getPort();
        String user = null;
        String pass = null;
        String info = u.getUserInfo();
        if (info != null) {
            int colon = info.indexOf(':');
            user = decode(colon < 0 ? info : info.substring(0, colon));
            pass = colon < 0 ? null : decode(info.substring(colon + 1));
        }
        username = user;
        password = pass;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public Properties properties() throws MessagingException {
        Properties p = new Properties();
        String k = "mail." + protocol + ".";
        p.put(k + "host", host);
        if (port > 0) {
            p.put(k + "port", "" + port);
        }
        p.put(k + "connectiontimeout", "30000");
        p.put(k + "timeout", "60000");
        p.put(k + "peek", "true"); // IMAP bodies are fetched with BODY.PEEK: listing does not set \Seen
        if (type.equals("smtp")) {
            p.put(k + "auth", "" + (username != null));
        }
        if (security.startsWith("+tls")) {
            p.put(k + "starttls.enable", "true");
            p.put(k + "starttls.required", "" + security.equals("+tls+"));
        }
        if (!security.isEmpty()) {
            p.put(k + "ssl.socketFactory", socketFactory());
            p.put(k + "ssl.checkserveridentity", "" + isStrict());
        }
        return p;
    }

    private javax.net.ssl.SSLSocketFactory socketFactory() throws MessagingException {
        final boolean strict = isStrict();
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager system = (X509TrustManager) tmf.getTrustManagers()[0];
            X509TrustManager tm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    system.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    if (!strict || (chain.length > 0 && account.isCertificateAccepted(chain[0]))) {
                        return;
                    }
                    try {
                        system.checkServerTrusted(chain, authType);
                    } catch (CertificateException e) {
                        lastChain = chain;
                        throw e;
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return system.getAcceptedIssuers();
                }
            };
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{tm}, null);
            return ctx.getSocketFactory();
        } catch (Exception e) {
            throw new MessagingException("TLS is not available", e);
        }
    }

    private boolean isStrict() {
        return security.equals("+ssl+") || security.equals("+tls+");
    }

    /** Maps a Jakarta Mail failure to the K-9 exception the app tells apart. */
    public MessagingException translate(Exception e) {
        if (lastChain != null) {
            X509Certificate[] chain = lastChain;
            lastChain = null;
            return new CertificateValidationException(e.getMessage(), chain, e);
        }
        if (e instanceof jakarta.mail.AuthenticationFailedException) {
            return new AuthenticationFailedException(e.getMessage(), e);
        }
        if (e instanceof MessagingException) {
            return (MessagingException) e;
        }
        return new MessagingException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
