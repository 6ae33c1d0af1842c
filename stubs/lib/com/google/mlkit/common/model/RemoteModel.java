package com.google.mlkit.common.model;

/** Stand-in for ML Kit's RemoteModel (see RemoteModelManager): a model known by its name. */
public abstract class RemoteModel {
    private final String modelName;

    protected RemoteModel(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }
}
