// Stands in for the Jaunt library's Element: wraps a jsoup element.
package com.jaunt;

import java.util.List;

public class Element {

    final org.jsoup.nodes.Element node;

    Element(org.jsoup.nodes.Element node) {
        this.node = node;
    }

    public Element findFirst(String query) throws JauntException {
        return asSet().findFirst(query);
    }

    public Elements findEach(String query) {
        return asSet().findEach(query);
    }

    public Elements findEvery(String query) {
        return asSet().findEvery(query);
    }

    /**
     * A missing attribute throws the base JauntException here, whereas Jaunt throws its NotFound
     * subclass.
     */
    public String getAt(String name) throws JauntException {
        if (!node.hasAttr(name)) {
            throw new JauntException("<" + node.tagName() + "> has no attribute " + name);
        }
        return name.equals("href") ? node.absUrl(name) : node.attr(name);
    }

    public String innerHTML() {
        return node.html();
    }

    public String innerText() {
        return node.text();
    }

    private Elements asSet() {
        return new Elements(List.of(node));
    }
}
