package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for ML Kit's Translator, NOT a translator. downloadModelIfNeeded records the source and
 * target models with RemoteModelManager (English is built in and never recorded). translate works
 * only once both are recorded, and then transliterates Ukrainian (and Russian) Cyrillic letters to
 * Latin ones, whatever the target language; digits, punctuation and Latin text stay as they are.
 */
public class Translator implements Closeable {
    private static final Map<Character, String> LATIN = new HashMap<>();

    static {
        String[] pairs = {"а", "a", "б", "b", "в", "v", "г", "h", "ґ", "g", "д", "d", "е", "e", "є", "ie", "ж", "zh", "з", "z",
            "и", "y", "і", "i", "ї", "i", "й", "i", "к", "k", "л", "l", "м", "m", "н", "n", "о", "o", "п", "p", "р", "r",
            "с", "s", "т", "t", "у", "u", "ф", "f", "х", "kh", "ц", "ts", "ч", "ch", "ш", "sh", "щ", "shch", "ь", "",
            "ю", "iu", "я", "ia", "ы", "y", "э", "e", "ё", "io", "ъ", ""};
        for (int i = 0; i < pairs.length; i += 2) LATIN.put(pairs[i].charAt(0), pairs[i + 1]);
    }

    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        for (String language : new String[] {options.source, options.target}) {
            if (language.equals("en")) continue;
            Task<Void> task = RemoteModelManager.getInstance().download(new TranslateRemoteModel.Builder(language).build(), conditions);
            if (!task.isSuccessful()) return task;
        }
        return Tasks.forResult(null);
    }

    public Task<String> translate(String text) {
        Set<TranslateRemoteModel> downloaded = RemoteModelManager.getInstance().getDownloadedModels(TranslateRemoteModel.class).getResult();
        for (String language : new String[] {options.source, options.target}) {
            if (!language.equals("en") && !downloaded.contains(new TranslateRemoteModel.Builder(language).build())) {
                return Tasks.forException(new IllegalStateException("Translation model for " + language + " is not downloaded"));
            }
        }
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            String latin = LATIN.get(Character.toLowerCase(c));
            if (latin == null) out.append(c);
            else out.append(Character.isUpperCase(c) && !latin.isEmpty() ? Character.toUpperCase(latin.charAt(0)) + latin.substring(1) : latin);
        }
        return Tasks.forResult(out.toString());
    }

    /** Nothing is held open. */
    @Override
    public void close() {}
}
