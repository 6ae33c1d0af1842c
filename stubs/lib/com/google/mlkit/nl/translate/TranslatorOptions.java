/*
 * Holds the source and target language codes that the translator reads; build() throws unless both
 * are set.
 */
package com.google.mlkit.nl.translate;

/** Stand-in for ML Kit's TranslatorOptions (see Translator): the source and target language codes. */
public class TranslatorOptions {
    final String source;
    final String target;

    private TranslatorOptions(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public static class Builder {
        private String source;
        private String target;

        public Builder setSourceLanguage(String language) {
            source = language;
            return this;
        }

        public Builder setTargetLanguage(String language) {
            target = language;
            return this;
        }

        public TranslatorOptions build() {
            if (source == null || target == null) throw new IllegalArgumentException("Source and target languages are required");
            return new TranslatorOptions(source, target);
        }
    }
}
