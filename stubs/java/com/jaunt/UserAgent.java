// Stands in for the Jaunt library's UserAgent: fetches and parses pages with jsoup.
package com.jaunt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UserAgent {

    public static class Settings {
        public boolean autoSaveAsHTML;
    }

    public final Settings settings = new Settings();
    public Element doc;

    public void visit(String url) throws JauntException {
        try {
            Document page = Jsoup.connect(url).get();
            page.outputSettings().prettyPrint(false);
            if (settings.autoSaveAsHTML) {
                Files.writeString(Path.of(url.replaceAll("[^A-Za-z0-9]", "_") + ".html"), page.outerHtml());
            }
            doc = new Element(page);
        } catch (IOException | IllegalArgumentException e) {
            // A failed visit throws the base JauntException here, whereas Jaunt throws its
            // ResponseException subclass.
            throw new JauntException("Could not visit " + url + ": " + e);
        }
    }
}
