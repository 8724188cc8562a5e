package com.fsck.k9.mail;

import java.security.cert.X509Certificate;

/** K-9 Mail replacement (stubs/): the server's certificate chain is not trusted; holds the chain shown. */
public class CertificateValidationException extends MessagingException {
    private final X509Certificate[] certChain;

    public CertificateValidationException(String message, X509Certificate[] certChain, Throwable cause) {
        super(message, cause);
        this.certChain = certChain;
    }

    public X509Certificate[] getCertChain() {
        return certChain;
    }
}
