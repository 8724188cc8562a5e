package org.mozilla.gecko;

import android.graphics.Rect;
import android.os.Bundle;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gecko engine stand-in: one loaded page. The HTML is fetched over HTTP and parsed with jsoup; no
 * script runs and nothing is drawn. Each element the browser code reads gets a box of its own,
 * one under the other (ROW pixels each), so that taps and focus can find it again.
 */
final class StandInPage {
    static final int WIDTH = 1000;
    static final int ROW = 100;

    final String url;
    final Document document;
    /** The elements a reader stops on, in page order. */
    final List<Element> items = new ArrayList<>();

    private StandInPage(final String url, final Document document) {
        this.url = url;
        this.document = document;
        if (document != null) {
            collect(document.body());
        }
    }

    static StandInPage empty(final String url) {
        return new StandInPage(url, Jsoup.parse("", url));
    }

    /** Fetches and parses the page; throws when the server does not answer. */
    static StandInPage load(final String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // HttpURLConnection follows a redirect only when it stays on the same protocol, so a move
        // between http and https stops at the redirect answer, where a browser engine would follow
        // it to the new address.
        connection.setInstanceFollowRedirects(true);
        try (InputStream in = connection.getInputStream()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            final String base = connection.getURL().toString();
            // The body is always decoded as UTF-8, whatever charset the response header or the
            // page declares, unlike a browser engine, which honours the declared encoding; the
            // address after redirects becomes the base that links are resolved against.
            return new StandInPage(base, Jsoup.parse(out.toString("UTF-8"), base));
        } finally {
            connection.disconnect();
        }
    }

    String title() {
        return document == null ? "" : document.title();
    }

    private void collect(final Element element) {
        if (element == null) {
            return;
        }
        for (final Element child : element.children()) {
            final String tag = child.tagName();
            if (kind(child) != null) {
                items.add(child);
                if (!"form".equals(tag)) {
                    continue;
                }
            }
            collect(child);
        }
    }

    /** The reader's word for an element, or null for a plain container. */
    static String kind(final Element element) {
        final String tag = element.tagName();
        switch (tag) {
            case "a":
                return element.hasAttr("href") ? "link" : null;
            case "h1": case "h2": case "h3": case "h4": case "h5": case "h6":
                return "heading level " + tag.charAt(1);
            case "textarea":
                return "entry";
            case "select":
                return "combo box";
            case "button":
                return "button";
            case "input": {
                final String type = element.attr("type").toLowerCase(Locale.ROOT);
                if ("hidden".equals(type)) return null;
                if ("submit".equals(type) || "button".equals(type) || "reset".equals(type)) return "button";
                if ("checkbox".equals(type) || "radio".equals(type)) return "check button";
                if ("password".equals(type)) return "password text";
                return "entry";
            }
            case "p": case "li": case "td": case "th": case "label": case "span": case "div":
                return element.ownText().trim().isEmpty() ? null : "";
            default:
                return null;
        }
    }

    /** What is read for an element: its text, else its value, label, placeholder or name. */
    static String label(final Element element) {
        String text = element.text().trim();
        if ("select".equals(element.tagName())) {
            final Element selected = element.selectFirst("option[selected]");
            final Element first = selected != null ? selected : element.selectFirst("option");
            text = first == null ? "" : first.text().trim();
        }
        for (final String attribute : new String[]{"value", "aria-label", "placeholder", "title", "alt", "name"}) {
            if (!text.isEmpty()) break;
            text = element.attr(attribute).trim();
        }
        return text;
    }

    /** The texts a focused element reports: its kind word (if any) then its label. */
    String[] texts(final Element element) {
        final String kind = kind(element);
        final String label = label(element);
        if (kind == null || kind.isEmpty()) {
            return new String[]{label};
        }
        return new String[]{kind, label};
    }

    Rect box(final int index) {
        return new Rect(0, index * ROW, WIDTH, index * ROW + ROW - 20);
    }

    int height() {
        return Math.max(ROW, items.size() * ROW);
    }

    /** The element under a point, or null. */
    Element at(final float x, final float y) {
        final int index = (int) (y / ROW);
        if (x < 0 || index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /** The HTML tree the browser code parses (TreeHTML.parseHtmlBundle). */
    Bundle tree() {
        final Bundle root = new Bundle();
        if (document != null && document.body() != null) {
            int index = 0;
            for (final Node node : document.body().childNodes()) {
                final Bundle child = node(node, index);
                if (child != null) {
                    root.putBundle(String.valueOf(index++), child);
                }
            }
        }
        return root;
    }

    Bundle node(final Node node, final int indexInParent) {
        final Bundle bundle = new Bundle();
        bundle.putInt("indexInParent", indexInParent);
        if (node instanceof TextNode) {
            final String text = ((TextNode) node).text();
            if (text.trim().isEmpty()) {
                return null;
            }
            bundle.putString("text", text);
            return bundle;
        }
        if (!(node instanceof Element)) {
            return null;
        }
        final Element element = (Element) node;
        bundle.putString("type", element.tagName().toUpperCase(Locale.ROOT));
        bundle.putString("id", element.id().isEmpty() ? null : element.id());
        final Rect box = boxOf(element);
        bundle.putFloat("left", box.left);
        bundle.putFloat("top", box.top);
        bundle.putFloat("right", box.right);
        bundle.putFloat("bottom", box.bottom);
        if (element.hasAttr("href")) bundle.putString("link", element.absUrl("href"));
        if (element.hasAttr("alt")) bundle.putString("alt", element.attr("alt"));
        if (element.hasAttr("value") || "textarea".equals(element.tagName())) {
            bundle.putString("value", "textarea".equals(element.tagName()) ? element.text() : element.attr("value"));
        }
        if (element.hasAttr("type")) bundle.putString("nature", element.attr("type"));
        if (element.hasAttr("role")) bundle.putString("role", element.attr("role"));
        bundle.putBoolean("selected", element.hasAttr("selected") || element.hasAttr("checked"));
        final Bundle children = new Bundle();
        int index = 0;
        for (final Node child : element.childNodes()) {
            final Bundle childBundle = node(child, index);
            if (childBundle != null) {
                children.putBundle(String.valueOf(index++), childBundle);
            }
        }
        bundle.putBundle("children", children);
        return bundle;
    }

    /** The box of an element: its own row, or the rows its readable descendants span. */
    private Rect boxOf(final Element element) {
        final int own = items.indexOf(element);
        if (own >= 0) {
            return box(own);
        }
        int first = -1;
        int last = -1;
        for (int i = 0; i < items.size(); i++) {
            final Element item = items.get(i);
            if (item == element || item.parents().contains(element)) {
                if (first < 0) first = i;
                last = i;
            }
        }
        if (first < 0) {
            // An element with no readable element in or under it gets an empty box at the origin
            // instead of a size taken from layout.
            return new Rect(0, 0, 0, 0);
        }
        final Rect box = box(first);
        box.bottom = box(last).bottom;
        return box;
    }
}
