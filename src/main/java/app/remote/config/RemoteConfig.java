/*
 * Decodes a config value that arrives as a JSON string inside a JsonElement, and saves its text
 * and enabled flag as greeting settings.
 */
package app.remote.config;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import app.chat.model.CustomGreetingSettings;
import app.encode.GsonProvider;

public final class RemoteConfig {
    public final Settings settings;

    public static class Settings {
        // JSON keys are the single letters the payload uses.
        @SerializedName("a")
        public boolean enabled;
        @SerializedName("b")
        public String text;
    }

    public RemoteConfig(JsonElement element) {
        // getAsString needs a primitive element, and the JSON text it holds is parsed by Gson
        // next.
        String value = element.getAsString();
        settings = GsonProvider.INSTANCE.gson().fromJson(value, RemoteConfig.Settings.class);
        // Saving happens in the constructor, so each construction stores the settings, and any
        // missing keys are saved as Gson defaults: false and null.
        CustomGreetingSettings.Companion.save(settings.text, settings.enabled);
    }
}
