/*
 * Reading moves are worked out in Java from the selected tab's parsed page, not by the engine. The
 * delegate set on a GeckoView hands out a Provider. Its performAction finds the next element
 * matching the rule or text, stores that index in the view's accessibilityIndex, and passes the
 * element's texts, bounds and checked state to the listener. Views of any other class get no
 * delegate.
 */
package org.mozilla.gecko;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import com.garleza.browser.manager.GarlezaAccessibilityEvent;

import org.jsoup.nodes.Element;

import java.util.Locale;

/**
 * Gecko engine stand-in: the page's accessibility. The reader walks the page's elements (see
 * StandInPage) by rule (links, headings, entries, form elements, buttons, paragraphs) or by
 * searched text, and reports each focused element to the host's listener with the words the
 * engine uses ("link", "heading level 2", "entry", ...) followed by its text. A move past the
 * last element reports a focus with no text.
 */
public final class GeckoAccessibility {
    private static volatile GarlezaAccessibilityEvent listener;

    private GeckoAccessibility() {
    }

    public static void forceAccessibilitySettings(final Context context) {
    }

    public static void setGarlezaAccessibilityEvent(final GarlezaAccessibilityEvent event) {
        listener = event;
    }

    public static void setDelegate(final View view) {
        if (view instanceof GeckoView) {
            view.setAccessibilityDelegate(new GeckoAccessibilityDelegate((GeckoView) view));
        }
    }

    public static class GeckoAccessibilityDelegate extends View.AccessibilityDelegate {
        private final Provider provider;

        GeckoAccessibilityDelegate(final GeckoView view) {
            provider = new Provider(view);
        }

        @Override
        public AccessibilityNodeProvider getAccessibilityNodeProvider(final View host) {
            return provider;
        }
    }

    static final class Provider extends AccessibilityNodeProvider {
        private final GeckoView view;

        Provider(final GeckoView view) {
            this.view = view;
        }

        /** virtualViewId: 4 next, 2 previous, 1 current, 0 with -2 first / -3 last; action -1 searches. */
        @Override
        public boolean performAction(final int virtualViewId, final int action, final Bundle arguments) {
            final StandInPage page = view.page();
            if (page == null) {
                return false;
            }
            final String rule = arguments == null ? null : arguments.getString("rule");
            final String search = arguments == null ? null : arguments.getString("search");
            final int count = page.items.size();
            int index = -1;
            if (action == -2) {
                index = find(page, rule, null, 0, 1);
            } else if (action == -3) {
                index = find(page, rule, null, count - 1, -1);
            } else if (action == -1 || action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                final String text = action == -1 ? search : null;
                switch (virtualViewId) {
                    case 4: index = find(page, rule, text, view.accessibilityIndex + 1, 1); break;
                    case 2: index = find(page, rule, text, view.accessibilityIndex - 1, -1); break;
                    case 1: index = view.accessibilityIndex; break;
                    default: return false;
                }
            } else {
                return false;
            }
            final AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            String[] texts = new String[0];
            if (index >= 0 && index < count) {
                view.accessibilityIndex = index;
                final Element element = page.items.get(index);
                texts = page.texts(element);
                info.setBoundsInScreen(page.box(index));
                info.setChecked(element.hasAttr("checked"));
            }
            final GarlezaAccessibilityEvent event = listener;
            if (event != null) {
                event.accessibilityEventHappen(info, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, texts);
            }
            return index >= 0;
        }

        private static int find(final StandInPage page, final String rule, final String search, int from, final int step) {
            for (int i = from; i >= 0 && i < page.items.size(); i += step) {
                final Element element = page.items.get(i);
                if (matches(element, rule) && (search == null
                        || StandInPage.label(element).toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))) {
                    return i;
                }
            }
            return -1;
        }

        private static boolean matches(final Element element, final String rule) {
            if (rule == null) {
                return true;
            }
            final String kind = StandInPage.kind(element);
            final String tag = element.tagName();
            switch (rule) {
                case "Link": return "link".equals(kind);
                case "Entry": return "entry".equals(kind) || "password text".equals(kind);
                case "Button": return "button".equals(kind);
                case "FormElement": return "entry".equals(kind) || "password text".equals(kind) || "button".equals(kind)
                        || "combo box".equals(kind) || "check button".equals(kind);
                case "HeadLevel1": return "h1".equals(tag);
                case "HeadLevel2": return "h2".equals(tag);
                case "HeadLevel3": return "h3".equals(tag);
                case "HeadLevels": return kind != null && kind.startsWith("heading");
                case "Paragraph": return "".equals(kind);
                default: return false;
            }
        }
    }
}
