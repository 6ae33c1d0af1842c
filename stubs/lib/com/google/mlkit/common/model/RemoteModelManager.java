package com.google.mlkit.common.model;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for ML Kit's RemoteModelManager (ML Kit is not served here). Nothing is fetched from a
 * network: "downloading" a model writes a marker file named after it under the app's
 * no-backup files dir (mlkit-models/), so the set of downloaded models lasts across restarts until
 * deleteDownloadedModel removes the file. The app context is the running Application, found the
 * way Android's own code does (ActivityThread.currentApplication), on a device and under Robolectric.
 * Only translate models exist here. Tasks are the real play-services tasks, completed at once.
 */
public class RemoteModelManager {
    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        try {
            Files.write(file(model.getModelName()).toPath(), model.getModelName().getBytes(StandardCharsets.UTF_8));
            return Tasks.forResult(null);
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> deleteDownloadedModel(RemoteModel model) {
        File file = file(model.getModelName());
        return !file.exists() || file.delete() ? Tasks.forResult(null) : Tasks.forException(new IOException("Cannot delete " + file));
    }

    @SuppressWarnings("unchecked")
    public <T extends RemoteModel> Task<Set<T>> getDownloadedModels(Class<T> type) {
        Set<T> models = new LinkedHashSet<>();
        String[] names = file("").list();
        if (type == TranslateRemoteModel.class && names != null) {
            for (String name : names) models.add((T) new TranslateRemoteModel.Builder(name).build());
        }
        return Tasks.forResult(models);
    }

    private static File file(String name) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            File directory = new File(app.getNoBackupFilesDir(), "mlkit-models");
            directory.mkdirs();
            return new File(directory, name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
