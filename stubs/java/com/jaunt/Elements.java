// Stands in for the Jaunt library's Elements: a set of elements in document order, searched with
// queries such as "<div class=categTree>", "<ul class=tree", "span" or "<strong>Text</strong>".
package com.jaunt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Elements implements Iterable<Element> {

    private static final Pattern QUERY = Pattern.compile("<?(\\w+)([^>]*)>?(.*)", Pattern.DOTALL);

    private final List<org.jsoup.nodes.Element> nodes;

    Elements(List<org.jsoup.nodes.Element> nodes) {
        this.nodes = nodes;
    }

    public Element findFirst(String query) throws JauntException {
        Elements found = findEvery(query);
        if (found.size() == 0) {
            // This throws the base JauntException when nothing matches, whereas Jaunt's findFirst
            // throws its NotFound subclass.
            throw new JauntException("Nothing matches " + query);
        }
        return found.getElement(0);
    }

    public Elements findEach(String query) {
        return search(query, false);
    }

    public Elements findEvery(String query) {
        return search(query, true);
    }

    public int size() {
        return nodes.size();
    }

    public Element getElement(int index) throws JauntException {
        if (index < 0 || index >= nodes.size()) {
            throw new JauntException("No element " + index + " among " + nodes.size());
        }
        return new Element(nodes.get(index));
    }

    public String innerText() {
        return nodes.stream().map(org.jsoup.nodes.Element::text).collect(Collectors.joining(" "));
    }

    @Override
    public Iterator<Element> iterator() {
        return nodes.stream().map(Element::new).iterator();
    }

    private Elements search(String query, boolean nested) {
        Matcher parts = QUERY.matcher(query.trim());
        parts.matches();
        String tag = parts.group(1);
        Map<String, String> attributes = new TreeMap<>();
        for (String pair : parts.group(2).trim().split("\\s+")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                attributes.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        String content = parts.group(3).replaceFirst("</" + tag + ">$", "");
        Predicate<org.jsoup.nodes.Element> matches = node -> node.tagName().equalsIgnoreCase(tag)
                && attributes.entrySet().stream().allMatch(a -> a.getValue().equalsIgnoreCase(node.attr(a.getKey())))
                && node.html().trim().startsWith(content);
        Set<org.jsoup.nodes.Element> found = Collections.newSetFromMap(new IdentityHashMap<>());
        for (org.jsoup.nodes.Element node : nodes) {
            collect(node, matches, nested, found);
        }
        List<org.jsoup.nodes.Element> inOrder = new ArrayList<>();
        if (!found.isEmpty()) {
            for (org.jsoup.nodes.Element node : nodes.get(0).root().getAllElements()) {
                if (found.contains(node)) {
                    inOrder.add(node);
                }
            }
        }
        return new Elements(inOrder);
    }

    private static void collect(org.jsoup.nodes.Element parent, Predicate<org.jsoup.nodes.Element> matches,
            boolean nested, Set<org.jsoup.nodes.Element> found) {
        for (org.jsoup.nodes.Element child : parent.children()) {
            boolean match = matches.test(child);
            if (match) {
                found.add(child);
            }
            if (nested || !match) {
                collect(child, matches, nested, found);
            }
        }
    }
}
