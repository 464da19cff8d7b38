/*
 * Checks on its own daemon thread whether a newer release exists for the given game version and
 * loader. check() reads a JSON array of versions from the URL in the forcedmulticore.updateUrl
 * system property, defaulting to the project's Modrinth endpoint, takes the first entry that lists
 * both, and stores a Result only if its version number is newer. poll() swaps the stored Result
 * for null atomically, so another thread gets each find once and null otherwise.
 */
package com.example.forcedmulticore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

final class ClientUpdateChecker {

    private final String currentVersion;
    private final String gameVersion;
    private final String loader;
    private final AtomicReference<Result> result = new AtomicReference<Result>();

    ClientUpdateChecker(String currentVersion, String gameVersion, String loader) {
        this.currentVersion = currentVersion;
        this.gameVersion = gameVersion;
        this.loader = loader;
    }

    void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, "MultiCoreHelper-UpdateCheck");
        thread.setDaemon(true);
        thread.start();
    }

    Result poll() {
        return result.getAndSet(null);
    }

    private void check() {
        String url = System.getProperty("forcedmulticore.updateUrl",
                "https://api.modrinth.com/v2/project/forcedmulticore/version");
        // A bad URL, a read error, unexpected JSON, a missing field or an empty files array all
        // land in this catch: a warning is logged and no Result is stored.
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
            // The list is newest first, so the first matching entry is the latest.
            for (JsonElement element : new JsonParser().parse(reader).getAsJsonArray()) {
                JsonObject version = element.getAsJsonObject();
                if (contains(version.getAsJsonArray("game_versions"), gameVersion)
                        && contains(version.getAsJsonArray("loaders"), loader)) {
                    String latest = version.get("version_number").getAsString();
                    if (isNewer(latest, currentVersion)) {
                        result.set(new Result(currentVersion, latest, version.getAsJsonArray("files").get(0)
                                .getAsJsonObject().get("url").getAsString()));
                    }
                    // Stops at the first matching entry even when it is not newer, so entries
                    // further down are never compared.
                    return;
                }
            }
        } catch (Exception e) {
            MultiCoreHelperLegacy.LOGGER.warn("[{}] Update check failed: {}", MultiCoreHelperLegacy.MOD_NAME, e);
        }
    }

    private static boolean contains(JsonArray values, String wanted) {
        for (JsonElement value : values) {
            if (value.getAsString().equalsIgnoreCase(wanted)) {
                return true;
            }
        }
        return false;
    }

    // Numbers are compared part by part, so 1.0.10 is newer than 1.0.9; a missing part counts as 0.
    private static boolean isNewer(String latest, String current) {
        // Each run of non-digits becomes one space, so 1.7.10-1.0.10 gives 1 7 10 1 0 10; against
        // 1.7.10-1.0.5 the first five parts tie and 10 minus 5 makes it newer. A version with no
        // digits gives one empty part, which Long.parseLong rejects, failing the whole check.
        String[] latestParts = latest.replaceAll("\\D+", " ").trim().split(" ");
        String[] currentParts = current.replaceAll("\\D+", " ").trim().split(" ");
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            long difference = part(latestParts, i) - part(currentParts, i);
            if (difference != 0) {
                return difference > 0;
            }
        }
        return false;
    }

    private static long part(String[] parts, int index) {
        return index < parts.length ? Long.parseLong(parts[index]) : 0;
    }

    static final class Result {
        final String currentVersion;
        final String latestVersion;
        final String downloadUrl;

        Result(String currentVersion, String latestVersion, String downloadUrl) {
            this.currentVersion = currentVersion;
            this.latestVersion = latestVersion;
            this.downloadUrl = downloadUrl;
        }
    }
}
