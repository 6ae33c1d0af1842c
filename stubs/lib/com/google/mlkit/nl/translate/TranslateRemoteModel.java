/*
 * Names a translation model by its language code alone; equal codes give equal models, so set
 * lookups match.
 */
package com.google.mlkit.nl.translate;

import com.google.mlkit.common.model.RemoteModel;

/** Stand-in for ML Kit's TranslateRemoteModel (see RemoteModelManager): the model of one language code. */
public class TranslateRemoteModel extends RemoteModel {
    private TranslateRemoteModel(String language) {
        super(language);
    }

    public String getLanguage() {
        return getModelName();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TranslateRemoteModel && ((TranslateRemoteModel) other).getLanguage().equals(getLanguage());
    }

    @Override
    public int hashCode() {
        return getLanguage().hashCode();
    }

    public static class Builder {
        private final String language;

        public Builder(String language) {
            this.language = language;
        }

        public TranslateRemoteModel build() {
            return new TranslateRemoteModel(language);
        }
    }
}
