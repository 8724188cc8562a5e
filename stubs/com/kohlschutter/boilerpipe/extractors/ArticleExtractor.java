package com.kohlschutter.boilerpipe.extractors;

import java.net.URL;

/**
 * Replacement for boilerpipe's ArticleExtractor under its com.kohlschutter name: hands on to the
 * de.l3s.boilerpipe extractor from Maven Central, which fetches the page and keeps its main text.
 */
public final class ArticleExtractor {

    public static final ArticleExtractor INSTANCE = new ArticleExtractor();

    private ArticleExtractor() {
    }

    public String getText(final URL url) throws Exception {
        return de.l3s.boilerpipe.extractors.ArticleExtractor.INSTANCE.getText(url);
    }
}
